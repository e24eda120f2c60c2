/*
 * Answers lookups on UDP port 2602. The first whitespace-separated token of each datagram is
 * looked up with gn.cerca. The sender gets either "url non presente" or the stored address and
 * port, sent back to the packet's source address and port. It loops on one socket until an
 * IOException ends the thread.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.StringTokenizer;

class DemonClient extends Thread {

    private GestoreNomi gn = null;

    public DemonClient(GestoreNomi g) {
        super(" ");
        gn = g;
        System.out.println("Demone Client Partito");

    }

    public void run() {
        try {
            int portaClient = 2602;
            byte[] sendData = {};
            byte[] receiveData = {};

            DatagramSocket DemonClientSocket = new DatagramSocket(portaClient);
            while (true) {
                receiveData = new byte[256];
                DatagramPacket receivePacket
                        = new DatagramPacket(receiveData, receiveData.length);
                DemonClientSocket.receive(receivePacket);
                String a = new String(receivePacket.getData(), 0, receivePacket.getLength());
                StringTokenizer st = new StringTokenizer(a);
                // An empty or all-blank datagram gives an empty name, so no NoSuchElementException
                // is thrown here.
                String str = st.hasMoreTokens() ? st.nextToken() : "";
                System.out.println("Demone Client ricevuto " + str + " " + str.length());
                Attributi app = gn.cerca(str);
                String r = null;
                if (app == null) {
                    r = "url non presente";
                } else {
                    //resto uno spazio a separare i dati del pacchetto
                    r = app.getInd().getHostAddress() + " " + app.getPorta() + " ";
                }
                System.out.println("Demone Client spedito " + r);
                sendData = r.getBytes();
                DatagramPacket sendPacket
                        = new DatagramPacket(sendData, sendData.length,
                                receivePacket.getAddress(),
                                receivePacket.getPort());
                DemonClientSocket.send(sendPacket);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
        }

    }

}
