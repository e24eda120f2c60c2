/*
 * Reads names line by line from urlCliente.txt and starts one numbered thread per line. Each
 * thread sends its name as a single UDP datagram to port 2602 on the local host and prints the one
 * reply it receives.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Client extends Thread {

    String url = null;
    int numero = 0;

    public Client(int numero, String s) {
        super(" ");
        this.numero = numero;
        url = s;
    }

    public static void main(String[] args) {
        int i = 0;
        try {

            BufferedReader in
                    = new BufferedReader(new FileReader("urlCliente.txt"));

            String str = null;
            // Threads are numbered in reading order, and the 4000 ms sleep starts the thread for
            // line n about 4n seconds after the first one.
            while ((str = in.readLine()) != null) {
                new Client(i, str).start();
                i++;
                Thread.sleep(4000);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void run() {
        String dnsAddress = "127.0.0.1";

        int dnsPort = 2602;
        try {
            DatagramSocket clientSocket = new DatagramSocket();
            // The 20-second timeout bounds the wait for a reply. A timeout raises an IOException
            // that the empty catch absorbs, so the thread ends without printing any reply.
            clientSocket.setSoTimeout(20000);
            InetAddress IPAddress = InetAddress.getByName(dnsAddress);
            byte[] sendData = {};
            byte[] receiveData = {};
            System.out.println(" StartClient: " + numero);
            System.out.println("Client " + numero + " richiesta per " + url);
            sendData = url.getBytes();
            DatagramPacket sendPacket
                    = new DatagramPacket(sendData, sendData.length, IPAddress, dnsPort);
            clientSocket.send(sendPacket);

            // A reply longer than 256 bytes is cut to fit this buffer.
            receiveData = new byte[256];
            DatagramPacket receivePacket
                    = new DatagramPacket(receiveData, receiveData.length);
            clientSocket.receive(receivePacket);

            String a = new String(receivePacket.getData());
            System.out.println("Client " + numero + " ricevuta risposta : " + a);

            System.out.println("Client" + numero + " : closing...");
            clientSocket.close();
        } catch (IOException ex) {
        }
    }
}
