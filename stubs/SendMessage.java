// Stand-in for the phone that sends HouseCall its notifications (the phone is outside this project).
// Run as: java stubs/SendMessage.java '<json>'
// It connects to localhost port 9700 and writes its argument with DataOutputStream.writeUTF.

import java.io.DataOutputStream;
import java.net.Socket;

public class SendMessage {
    public static void main(String[] args) throws Exception {
        try (Socket socket = new Socket("localhost", 9700)) {
            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            dos.writeUTF(args[0]);
            dos.flush();
        }
    }
}
