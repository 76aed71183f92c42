package com.example.HouseCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.net.ServerSocket;

import org.junit.Test;

public class MainTest {

    // the "House Call" icon that Main.addTray put in the tray, or null
    static TrayIcon trayIcon() {
        for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons()) {
            if ("House Call".equals(icon.getToolTip()))
                return icon;
        }
        return null;
    }

    static MenuItem menuItem(String label) {
        TrayIcon icon = trayIcon();
        assertNotNull("no House Call tray icon", icon);
        PopupMenu menu = icon.getPopupMenu();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).getLabel().equals(label))
                return menu.getItem(i);
        }
        throw new AssertionError("no tray menu item " + label);
    }

    static void click(String label) {
        MenuItem item = menuItem(label);
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
    }

    // Main.main, then wait until its server listens
    static void start() throws Exception {
        Main.main(new String[0]);
        long start = System.currentTimeMillis();
        while (Main.server.serverSocket == null || !Main.server.serverSocket.isBound()) {
            if (System.currentTimeMillis() - start > 5000)
                throw new AssertionError("server does not listen");
            Thread.sleep(10);
        }
    }

    @Test
    public void startListensAndStopServiceFreesThePort() throws Exception {
        start();
        menuItem("open App");
        assertEquals(9700, Main.server.serverSocket.getLocalPort());

        click("stop Service");
        Main.serverThread.join(5000);
        assertFalse(Main.serverThread.isAlive());
        new ServerSocket(9700).close();
        assertNull(trayIcon());
    }
}
