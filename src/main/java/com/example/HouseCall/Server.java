/*
 * Listens on TCP port 9700 and handles one connection at a time. Each connection must send one
 * string in DataOutputStream.writeUTF form, and that string is handed to the listener on this
 * thread. Closing serverSocket from another thread makes accept throw, which ends run. The fields
 * are public so that Main can reach the socket.
 */
package com.example.HouseCall;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Server implements Runnable {
    public Socket socket;
    public ServerSocket serverSocket;
    public DataInputStream dis;

    public interface OnReceivedListener {
        public void onReceived(String msg);
    }

    private final OnReceivedListener onReceivedListener;

    Server(OnReceivedListener onReceivedListener) {
        socket = null;
        serverSocket = null;
        dis = null;

        this.onReceivedListener = onReceivedListener;
    }

    @Override
    public void run() {
        try {
            // If the port is already in use, this throws, and the outer catch reports that the
            // server stopped.
            serverSocket = new ServerSocket(9700);
            dis = null;

            while (true) {
                socket = serverSocket.accept();
                // A connection that ends before a whole message is skipped, and each socket is
                // closed once its message is handled.
                try {
                    dis = new DataInputStream(socket.getInputStream());

                    // Only the first string is read, and any further data on the connection is
                    // ignored.
                    String msg = dis.readUTF();

                    onReceivedListener.onReceived(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    socket.close();
                }
            }

        } catch (Exception e) {
            System.out.println("server stopped");

            // After the loop ends, any socket and stream that are still open are closed.
            try {
                if (socket != null)
                    socket.close();
                if (dis != null)
                    dis.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
