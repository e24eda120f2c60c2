/*
 * Runs the slave-side heartbeat toward the predecessor. It hooks on with "aggancio " at the
 * predecessor's live port, then answers each datagram with "live " sent to its source. A "master"
 * message clears the stored grandparent (nonno) fields. When the reply packet cannot be built, the
 * predecessor is treated as failed. With no grandparent, this node becomes master and the thread
 * ends. Otherwise it rebinds to the failed node's live port, sends "Problemi" to the grandparent
 * and takes the grandparent's answer as its new predecessor and grandparent data.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;

//vero demone Live dello slave
class DemonLiveSlave extends Thread {

    private GestoreNomi gn = null;
    private DatagramSocket socket = null;

    public DemonLiveSlave(GestoreNomi g) {
        super(" ");
        try {
            gn = g;
            socket = new DatagramSocket();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.out.println("Demon Live Slave partito");
    }

    public void run() {

        try {
            byte[] sendData = {};
            byte[] receiveData = {};
            sendData = "aggancio ".getBytes();
            DatagramPacket sendPacket
                    = new DatagramPacket(sendData, sendData.length,
                            gn.getaddPrec(), gn.getPortaLivePrec());
            System.out.println("Dico che sono pronto per comunicazioni live a " + gn.getaddPrec() + " " + gn.getPortaLivePrec());
            socket.send(sendPacket);
            while (true) {
                receiveData = new byte[256];
                DatagramPacket receivePacket
                        = new DatagramPacket(receiveData, receiveData.length);
                socket.setSoTimeout(8000);
                try {
                    socket.receive(receivePacket);
                } catch (SocketTimeoutException e) {
                 System.out.println("Problemi comunicazione con il precedente non ricevo nulla, provo a contattarlo");
                }
                String a = new String(receivePacket.getData());
                System.out.println("Demone live slave ricevuto " + a);
                StringTokenizer st = new StringTokenizer(a);
                String b = st.nextToken();
                if (b.equals("master")) {
                    System.out.println("Il mio precedente dice che diventato master");
                    gn.setaddNonno(null);
                    gn.setPortaNonno(0);
                    gn.setPortaNonnoLive(0);
                }
                sendData = "live ".getBytes();
                try {
                    sendPacket
                            = new DatagramPacket(sendData, sendData.length,
                                    receivePacket.getAddress(), receivePacket.getPort());
                    socket.send(sendPacket);
                   
                } catch (IOException e) {
                    System.out.println("Probelmi comunicazione precedente non riesco ad inviare");
                } catch (IllegalArgumentException e) {
                    System.out.println("Copia precedente fallita vado a sostituirla");
                    // A null grandparent means the predecessor was the master. This node then
                    // switches to master, clears its predecessor fields and stops the heartbeat.
                    if (gn.getaddNonno() == null) {
                        System.out.println("la copia precedente era il master");
                        gn.setStato(true);
                        gn.setSlave(false);
                        gn.setaddPrec(null);
                        gn.setPortaPrec(0);
                        gn.setPortaLivePrec(0);
                        break;
                    }
                    socket.close();
                    // Binding to the failed predecessor's live port lets this node take over the
                    // same port number. If the bind fails, the exception reaches the outer catch
                    // and the thread ends.
                    socket = new DatagramSocket(gn.getPortaLivePrec());
                    System.out.println("Il mio precedente è caduto lo sostiuisco, devo inviare a " + gn.getPortaNonnoLive() + " legandomi a " + gn.getPortaLivePrec());
                    try {
                        // The message matches what DemonLive parses. For example, with an old live
                        // port of 5001 and a local port of 5000 it reads "Problemi 5001 5000 ".
                        sendData = ("Problemi " + gn.getPortaLivePrec() + " " + gn.getMiaPorta() + " ").getBytes();
                        sendPacket
                                = new DatagramPacket(sendData, sendData.length,
                                        gn.getaddNonno(), gn.getPortaNonnoLive());
                        socket.send(sendPacket);
                    } catch (IOException e1) {
                        System.out.println("Problemi comunicazione precedente non riesco ad inviare");
                    } catch (IllegalArgumentException e1) {
                    }
                    receiveData = new byte[256];
                    try {
                        receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        socket.receive(receivePacket);
                        a = new String(receivePacket.getData());
                        System.out.println("ricevuto " + a);
                        st = new StringTokenizer(a);
                        b = st.nextToken();
                        // The grandparent becomes the new predecessor. Its reply is "master
                        // <live>" or "slave <live> <addr> <port> <live>": the second token gives
                        // the new live port, and the rest describe the new grandparent.
                        gn.setaddPrec(gn.getaddNonno());
                        gn.setPortaPrec(gn.getPortaNonno());
                        String livePrec = st.nextToken();
                        gn.setPortaLivePrec(Integer.parseInt(livePrec));
                        if (b.equals("master")) {
                            System.out.println("Divento il primo slave, porta live master " + gn.getPortaLivePrec());
                            gn.setaddNonno(null);
                            gn.setPortaNonno(0);
                            gn.setPortaNonnoLive(0);
                            // A master reply leaves no grandparent, so the next failure of the
                            // predecessor leads to the promotion branch.
                            continue;
                        }
                        gn.setaddNonno(InetAddress.getByName(st.nextToken()));
                        String app = st.nextToken();
                        gn.setPortaNonno(Integer.parseInt(app));
                        app = st.nextToken();
                        gn.setPortaNonnoLive(Integer.parseInt(app));
                    } catch (Exception e1) {
                    }
                }

            }
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
