import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Demone del master che invia allo slave, una alla volta, le operazioni
 * registrate nell'archivio degli aggiornamenti del GestoreNomi.
 */
class DemonAggiorna extends Thread {

    /**
     * riferimento al Gestore Nomi
     */
    private GestoreNomi gn = null;
    private DatagramSocket ms = null;
    private InetAddress addslave = null;
    private int portaSlave = 0;

    public DemonAggiorna(GestoreNomi g, DatagramSocket s) {
        super(" ");
        gn = g;
        ms = s;

        System.out.println("Demone Aggiorna del master Partito su porta" + ms.getLocalPort());
    }

    /**
     * Attende il messaggio di aggancio dello slave, poi estrae in ordine gli
     * aggiornamenti e li invia allo slave attendendone la risposta. Se la
     * risposta non arriva l'aggiornamento viene ripetuto; se il successore
     * risulta caduto il demone termina.
     */
    public void run() {

        try {
            byte[] sendData = {};
            byte[] receiveData = new byte[256];
            String a;
            // The first receive waits with no timeout for the slave's hook message; its content is
            // not inspected, only its arrival.
            ms.setSoTimeout(0);
            DatagramPacket receivePacket
                    = new DatagramPacket(receiveData, receiveData.length);
            try {
                ms.receive(receivePacket);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("Master: Demone dello slave partito devo aggiornare");
            int contatore = 0;
            // contatore is the index of the next entry in the update archive, so entries go to the
            // slave in insertion order.
            while (true) {
                // EstraiAggi can throw InterruptedException; that and any IOException end the
                // thread silently.
                String str = gn.EstraiAggi(contatore++);
                sendData = str.getBytes();
                // While DemonLive switches to a new slave, the counter is stepped back so this
                // same entry is extracted and sent again on the next round.
                if (gn.getBlocco()) {
                    contatore--;
                }
                // Spins until DemonLive clears the flag, so the slave address and port below are
                // read only after the switch.
                while (gn.getBlocco()) {
                }
                DatagramPacket sendPacket
                        = new DatagramPacket(sendData, sendData.length,
                                gn.getaddSlave(),
                                gn.getPortaS());
                try {
                    ms.send(sendPacket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                receiveData = new byte[256];
                receivePacket
                        = new DatagramPacket(receiveData, receiveData.length);
                System.out.println("Demon Aggiorna sono in attesa di risposta dallo slave");
                // 2-second reply timeout. A timeout resends the same entry unless the successor
                // has been marked fallen, in which case the thread ends.
                ms.setSoTimeout(2000);
                try {
                    ms.receive(receivePacket);
                } catch (Exception e) {
                    if (gn.getSuccessoreCaduto()) {
                        System.out.println("Demon Aggiorna sto terminando");
                        break;
                    } else contatore--;
                    continue;
                }
                ms.setSoTimeout(0);
                a = new String(receivePacket.getData());
                System.out.println("Demone Aggiorna del master ricevuto da copia " + a);

            }
        } catch (IOException | InterruptedException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
