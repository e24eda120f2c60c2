/*
 * Runs the master-side heartbeat toward the next replica on the socket it is given. It first waits
 * for one datagram to learn the peer. Then every 4 seconds it sends a heartbeat and waits up to 6
 * seconds for an answer. Three timeouts in a row mark the successor as fallen in GestoreNomi and
 * end the thread. A "Problemi" answer comes from a node taking the failed successor's place: the
 * demon sets blocco, records the new slave, sends it the role line and clears blocco.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.StringTokenizer;

class DemonLive extends Thread {

    private DatagramSocket socket = null;
    private GestoreNomi gn = null;

    public DemonLive(GestoreNomi g, DatagramSocket s) {
        super(" ");
        gn = g;
        socket = s;
        System.out.println("Demon Live partito");
    }

    public void run() {
        try {
            byte[] sendData = {};
            byte[] receiveData = {};
            int primo = 0;
            receiveData = new byte[256];
            DatagramPacket receivePacket
                    = new DatagramPacket(receiveData, receiveData.length);
            socket.receive(receivePacket);
            System.out.println("Demon Live: Demone dello slave per controllo di vita partito");
            int app = 0;
            while (true) {
                socket.setSoTimeout(6000);
                // The target always comes from the packet currently held in receivePacket. When
                // the Problemi branch replaces that packet, later heartbeats go to the new port.
                InetAddress IPAddress = receivePacket.getAddress();
                int porta = receivePacket.getPort();
                String b = null;
                // "master " is sent while gn.getStato() is true, except on the round right after a
                // timeout, because only a successful receive resets primo to 0. Otherwise "live "
                // is sent.
                if (gn.getStato() && primo == 0) {
                    b = "master ";
                    primo = 1;
                } else b = "live ";
                sendData = b.getBytes();
                DatagramPacket sendPacket;
                try {
                    sendPacket
                            = new DatagramPacket(sendData, sendData.length, IPAddress, porta);
                    socket.send(sendPacket);
                } catch (IllegalArgumentException e) {
                    System.out.println("Demon Live Probelmi comunicazione  non riesco ad inviare");
                }
                receiveData = new byte[256];
                receivePacket
                        = new DatagramPacket(receiveData, receiveData.length);
                try {
                    socket.receive(receivePacket);
                    primo = 0;
                    app = 0;
                } catch (SocketTimeoutException e) {
                    System.out.println("Demon Live problemi di comunicazione con lo slave");
                    // app counts timeouts in a row. On the first and second timeouts it is 0 and
                    // then 1 and gets incremented; on the third it is 2 and the loop ends.
                    if (app == 2) {
                        System.out.println("Il mio successivo è fallito mi metto io in attesa");
                        gn.setSuccessoreCaduto(true);
                        gn.setaddSlave(null);
                        break;
                    }
                    app++;
                }
                String a = new String(receivePacket.getData());
                System.out.println("Demone Live ricevuto da copia " + a);
                StringTokenizer st = new StringTokenizer(a);
                a = st.nextToken();
                
                if (a.equals("Problemi")) {
                    // DemonAggiorna spins on getBlocco(), so its next update waits until the new
                    // slave's address and port are set.
                    gn.setBlocco(true);
                    gn.setaddSlave(receivePacket.getAddress());
                    // The message has the form "Problemi <livePort> <dataPort>". The first number
                    // becomes the heartbeat target, and the second becomes the update port through
                    // setPortaS.
                    int porta2 = Integer.parseInt(st.nextToken());
                    gn.setPortaS(Integer.parseInt(st.nextToken()));
                    String str = null;
                    if (!gn.getSlave()) {
                        str = "master " + gn.getmiaPortaLive() + " ";
                    } else {
                        str = "slave " + gn.getmiaPortaLive() + " " + gn.getaddPrec().getHostAddress()+ " " + gn.getPortaPrec() + " " + gn.getPortaNonnoLive() + " ";
                    }
                    System.out.println("Invio al nuovo slave "+str+" alla porta "+porta);
                    sendData = str.getBytes();
                    // il pacchetto inviato diventa il riferimento per il prossimo giro
                    receivePacket
                            = new DatagramPacket(sendData, sendData.length,
                                    IPAddress, porta2);
                    socket.send(receivePacket);
                    gn.setBlocco(false);
                    System.out.println("Rimesso blocco a false");
                }

                Thread.sleep(4000);

            }
        } catch (IOException | InterruptedException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
