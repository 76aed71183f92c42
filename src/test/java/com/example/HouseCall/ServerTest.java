/*
 * Holds helpers that MainTest also uses, plus a test that runs a Server on its own thread with a
 * queue as the handler. send opens one connection per message, and waitUntilListening polls for up
 * to five seconds. The server is stopped by closing its socket, after which its thread must end.
 */
package com.example.HouseCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ServerTest {

    // one writeUTF message on its own connection, as the phone sends it
    static void send(String msg) throws Exception {
        try (Socket socket = new Socket("localhost", 9700)) {
            new DataOutputStream(socket.getOutputStream()).writeUTF(msg);
        }
    }

    static void waitUntilListening(Server server) throws Exception {
        long start = System.currentTimeMillis();
        // serverSocket stays null until the server's run method creates it.
        while (server.serverSocket == null || !server.serverSocket.isBound()) {
            if (System.currentTimeMillis() - start > 5000)
                throw new AssertionError("server does not listen");
            Thread.sleep(10);
        }
    }

    @Test
    public void givesEachConnectionsMessageInOrderUntilClosed() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        Server server = new Server(received::add);
        Thread thread = new Thread(server);
        thread.start();
        waitUntilListening(server);

        // a connection that ends without a whole message is skipped
        new Socket("localhost", 9700).close();
        send("first");
        try (Socket socket = new Socket("localhost", 9700)) {
            // The umlauts check that writeUTF's modified UTF-8 comes back unchanged.
            new DataOutputStream(socket.getOutputStream()).writeUTF("zweite Nachricht: äöü");
            // the server closes each socket once its message is handled
            socket.setSoTimeout(5000);
            // read returns -1 once the server closes the socket, and the timeout keeps a missing
            // close from hanging the test.
            assertEquals(-1, socket.getInputStream().read());
        }
        // poll returns null after five seconds, which makes assertEquals fail, and the two polls
        // also check the order of the messages.
        assertEquals("first", received.poll(5, TimeUnit.SECONDS));
        assertEquals("zweite Nachricht: äöü", received.poll(5, TimeUnit.SECONDS));

        // Closing the socket makes the server's blocked accept throw, so its thread should end.
        server.serverSocket.close();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
