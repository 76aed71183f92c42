/*
 * Tests drive the whole app through its system tray: start runs Main.main and waits until the
 * server socket is bound, menu items are found by label on the icon whose tooltip is "House Call",
 * and clicking dispatches an ActionEvent to the item. Every test begins with start and ends with
 * stopService, because all of them share the static Main.server and port 9700. stopService checks
 * that the server thread has ended, the port can be bound again and the icon is gone, which leaves
 * the port free for the next test.
 */
package com.example.HouseCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.Test;

public class MainTest {

    // the "House Call" icon that Main.addTray put in the tray, or null
    static TrayIcon trayIcon() {
        for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons()) {
            if ("House Call".equals(icon.getToolTip()))
                return icon;
        }
        // A null result means the icon is not in the tray, and openApp and stopService both rely
        // on that.
        return null;
    }

    static MenuItem menuItem(String label) {
        TrayIcon icon = trayIcon();
        // Failing here gives a clear message instead of a NullPointerException from getPopupMenu.
        assertNotNull("no House Call tray icon", icon);
        PopupMenu menu = icon.getPopupMenu();
        for (int i = 0; i < menu.getItemCount(); i++) {
            // Labels must match exactly, including case, such as "open App" or "stop Service".
            if (menu.getItem(i).getLabel().equals(label))
                return menu.getItem(i);
        }
        throw new AssertionError("no tray menu item " + label);
    }

    static void click(String label) {
        MenuItem item = menuItem(label);
        // Callers check the effects of the click right after this call returns.
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
    }

    // Main.main, then wait until its server listens
    static void start() throws Exception {
        Main.main(new String[0]);
        ServerTest.waitUntilListening(Main.server);
    }

    // the tray's "stop Service" ends the server thread, frees port 9700 and removes the icon
    static void stopService() throws Exception {
        click("stop Service");
        // The join is bounded, so a hung server fails the assertion below instead of blocking the
        // run.
        Main.serverThread.join(5000);
        assertFalse(Main.serverThread.isAlive());
        // Binding throws a BindException while the server still holds the port, and the socket is
        // closed at once to free the port again.
        new ServerSocket(9700).close();
        assertNull(trayIcon());
    }

    static <T extends Window> List<T> visible(Class<T> type) {
        List<T> windows = new ArrayList<>();
        // Window.getWindows also returns hidden windows, so only those that are visible are kept.
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isVisible())
                windows.add(type.cast(window));
        }
        return windows;
    }

    @Test
    public void startPutsTrayIconAndListens() throws Exception {
        start();
        menuItem("open App");
        assertEquals(9700, Main.server.serverSocket.getLocalPort());
        stopService();
    }

    @Test
    public void openAppShowsTheWindowAndClosingItBringsTheIconBack() throws Exception {
        start();
        click("open App");
        // While the window is shown, the tray icon is removed.
        assertNull(trayIcon());
        GUI gui = visible(GUI.class).get(0);
        assertEquals(new Dimension(400, 300), gui.getSize());

        // This acts like the user pressing the close button, and the app must hide the window and
        // put the icon back.
        gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
        assertFalse(gui.isVisible());
        assertNotNull(trayIcon());
        stopService();
    }

    @Test
    public void messageShowsPopUpUntilItFadesAndBadDocumentShowsNone() throws Exception {
        start();
        // the server reads the second message only after the first one is handled
        ServerTest.send("no json");
        ServerTest.send("{\"sender_name\":\"Anna\",\"message_title\":\"Dinner\",\"message_content\":\"It is ready\"}");
        long start = System.currentTimeMillis();
        // The message is handled on the server thread, so the popup is polled for up to five
        // seconds.
        while (visible(PopUpMessage.class).isEmpty() && System.currentTimeMillis() - start < 5000)
            Thread.sleep(10);
        assertEquals(1, visible(PopUpMessage.class).size());
        PopUpMessage popup = visible(PopUpMessage.class).get(0);
        // The expected label has the sender, a dash, the bold title with a trailing space, and
        // then the content.
        assertTrue(popup.label.getText(), popup.label.getText().matches(".*Anna - <b>Dinner </b>.*It is ready.*"));
        // the bell that each message rings opens as audio
        AudioSystem.getAudioInputStream(Main.class.getResource("bell.wav")).close();

        long shown = System.currentTimeMillis();
        // Waits up to fifteen seconds for the popup to be disposed, and the next check requires
        // that it stayed for at least ten seconds.
        while (popup.isDisplayable() && System.currentTimeMillis() - shown < 15000)
            Thread.sleep(50);
        assertFalse(popup.isDisplayable());
        assertTrue(System.currentTimeMillis() - shown >= 10000);
        // each bell's clip is closed once it has played
        for (Mixer.Info info : AudioSystem.getMixerInfo())
            assertEquals(0, AudioSystem.getMixer(info).getSourceLines().length);
        stopService();
    }
}
