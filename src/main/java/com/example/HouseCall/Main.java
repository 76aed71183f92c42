/*
 * Runs a tray-based notifier: the main window starts hidden, a tray icon is added, and a Server is
 * started on its own thread. Each message the server passes in rings a bell on one thread, opens a
 * PopUpMessage, and starts a third thread that fades and disposes the popup after about ten
 * seconds. Closing the window puts an icon back in the tray. The tray menu either shows the window
 * or closes the shared server's socket, which ends the server loop. The static server field is
 * assigned after the first addTray call, but the menu reads it only when an item is clicked.
 */
package com.example.HouseCall;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.ImageIcon;

import org.json.JSONException;
import org.json.JSONObject;

public class Main {

    static Thread serverThread;
    /**
     * Shared with the tray menu, which stops the service by closing this server's socket.
     */
    static Server server;

    public static void main(String[] args) {
        GUI gui = new GUI();
        // The window stays hidden at start, and the tray icon is the way to open it.
        gui.setVisible(false);

        // close listener
        gui.addWindowListener(new WindowListener() {
            @Override
            public void windowOpened(WindowEvent e) {

            }

            @Override
            public void windowClosing(WindowEvent e) {
                // A JFrame only hides on close by default, so a fresh tray icon is added to reopen
                // it; without tray support nothing is added.
                if(SystemTray.isSupported()){
                    Main main = new Main();
                    main.addTray(gui);
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {

            }

            @Override
            public void windowIconified(WindowEvent e) {

            }

            @Override
            public void windowDeiconified(WindowEvent e) {

            }

            @Override
            public void windowActivated(WindowEvent e) {

            }

            @Override
            public void windowDeactivated(WindowEvent e) {

            }
        });

        // tray
        if(SystemTray.isSupported()){
            Main main = new Main();
            main.addTray(gui);
        }


        // The listener runs on the server thread, so work that waits is moved to other threads and
        // the next connection is not held up for long.
        server = new Server(new Server.OnReceivedListener() {
            @Override
            public void onReceived(String msg) {
                // Without tray support, messages are still received, but no bell plays and no
                // popup is shown.
                if(SystemTray.isSupported()){
                    try {
                        // play notification sound
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Clip audio = AudioSystem.getClip();
                                    // bell.wav is looked up next to the Main class in the same
                                    // package.
                                    AudioInputStream inputStream = AudioSystem.getAudioInputStream(Main.class.getResource("bell.wav"));

                                    audio.open(inputStream);
                                    // Clip.open loads the whole stream into memory, so the stream
                                    // can be closed before playback starts.
                                    inputStream.close();
                                    // the clip frees its line once the bell has played
                                    audio.addLineListener(new LineListener() {
                                        @Override
                                        public void update(LineEvent event) {
                                            if (event.getType() == LineEvent.Type.STOP)
                                                audio.close();
                                        }
                                    });
                                    audio.start();

                                    
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // show notification
                        // The message must be JSON with the sender_name, message_title and
                        // message_content strings. A bad document or a missing key throws
                        // JSONException and shows no popup, but the bell has already started.
                        JSONObject message = new JSONObject(msg);
                        PopUpMessage popup = new PopUpMessage(message.getString("sender_name"), message.getString("message_title"), message.getString("message_content"));
                        popup.setVisible(true);
                        
                        // destroy notification later
                        long time = System.currentTimeMillis();
                        // Waits in a loop until ten seconds have passed since the popup appeared,
                        // then fades it for about one second and frees the window. Each message
                        // gets its own waiting thread, so several popups can overlap.
                        new Thread(new Runnable(){
                            public void run(){
                                while (System.currentTimeMillis() - time < 10*1000){

                                }

                                popup.disappear();
                                popup.dispose();
                            };
                        }).start();

                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                }
            }
        });

        // run loops on accept until the server socket is closed, so it needs a thread of its own.
        serverThread = new Thread(server);
        serverThread.start();

    }

    /**
     * Adds a tray icon built from icon.png, with a menu of two items. Both items remove the icon,
     * so each call adds one icon that lasts until one of them is used.
     */
    void addTray(GUI gui){
        SystemTray tray = SystemTray.getSystemTray();
        Image image = new ImageIcon(getClass().getResource("icon.png")).getImage();
        TrayIcon trayIcon = new TrayIcon(image, "House Call");

        // popup menu 
        PopupMenu popup = new PopupMenu();
        MenuItem stopService = new MenuItem("stop Service");
        stopService.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Closing the server socket makes the blocked accept in Server.run throw,
                    // which ends its loop.
                    server.serverSocket.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                tray.remove(trayIcon);

            }
        });

        MenuItem openApplication = new MenuItem("open App");
        openApplication.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Closing the window again later calls addTray, which brings the icon back.
                gui.setVisible(true);
                tray.remove(trayIcon);
            }
        });

        popup.add(stopService);
        popup.add(openApplication);
        
        // trayIcon
        trayIcon.setImageAutoSize(true);
        trayIcon.setPopupMenu(popup);
        
        try {
            // SystemTray.add throws AWTException when the desktop tray is not present; in that
            // case no icon is shown.
            tray.add(trayIcon);
        } catch (AWTException e) {
            e.printStackTrace();
        }
    }
}
