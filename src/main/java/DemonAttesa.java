/*
 * Waits on UDP port 3030 for one datagram from a joining node, then tells the sender its role. The
 * reply is "master <livePort>", or on a slave "slave <livePort> <predAddress> <predPort>
 * <predLivePort>". Before replying it opens the socket it needs and stores the sender's address
 * and port as the slave's. At the end it clears the attesa and ultimoSlave flags.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class DemonAttesa extends Thread {

    private GestoreNomi gn;

    public DemonAttesa(GestoreNomi g) {
        super(" ");
        gn = g;
        System.out.println("Demon Attesa Partito");
    }

    public void run() {
        try {
            gn.setAttesa(true);
            // Port 3030 is closed right after the first datagram, so one DemonAttesa answers
            // exactly one join.
            DatagramSocket serverSocket = new DatagramSocket(3030);
            byte[] receiveData = new byte[256];
            DatagramPacket receivePacket
                    = new DatagramPacket(receiveData, receiveData.length);
            serverSocket.receive(receivePacket);
            serverSocket.close();
            if (!gn.getSlave() && gn.getSocket() == null) {
                gn.OpenSocket();
            }
            if (gn.getSlave()) {
                gn.OpenSocket2();
            }
            String str = null;
            if (!gn.getSlave()) {
                str = "master " + gn.getmiaPortaLive() + " ";
            } else {
                str = "slave " + gn.getmiaPortaLive()+ " " + gn.getaddPrec().getHostAddress() + " " + gn.getPortaPrec() + " " + gn.getPortaLivePrec() + " ";
            }

            byte[] sendData = str.getBytes();
            gn.setPortaS(receivePacket.getPort());
            gn.setaddSlave(receivePacket.getAddress());
            System.out.println("Demon attesa a mio slave " + gn.getaddSlave() + " " + gn.getPortaS());
            DatagramPacket sendPacket
                    = new DatagramPacket(sendData, sendData.length, gn.getaddSlave(), gn.getPortaS());
            System.out.println("mia socket " + gn.getSocket().getLocalAddress() + " " + gn.getSocket().getLocalPort());

            // A master answers through gn.getSocket() and a slave through gn.getSocket2(), both
            // opened just above, so the reply's source port depends on the role.
            if (!gn.getSlave()) {
                gn.getSocket().send(sendPacket);
            } else gn.getSocket2().send(sendPacket);

            gn.setAttesa(false);
            gn.setultimoSlave(false);
        } catch (IOException | IllegalArgumentException e) {
        }

    }
}
