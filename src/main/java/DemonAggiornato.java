/*
 * Runs on a replica as the receiving end of the update stream. After a 3-second pause it sends
 * "aggancio " to its predecessor, then reads update lines on gn.getSocket(). It applies each one
 * through the shared GestoreNomi, records successful ones with InserAggi and replies with an
 * outcome string to the predecessor's address and port. The loop stops when a receive times out
 * while gn.getStato() is true, or when the second token of a message is "Problemi".
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.StringTokenizer;

class DemonAggiornato extends Thread {

    private GestoreNomi gn = null;

    public DemonAggiornato(GestoreNomi g) {
        super(" ");
        gn = g;

        System.out.println("Demone Aggiornato dello slave Partito alla porta " + gn.getSocket().getLocalPort());
    }

    /**
     * Si aggancia al precedente, poi riceve gli aggiornamenti (registra o
     * cancella), li applica tramite il GestoreNomi e risponde con l'esito.
     */
    public void run() {

        try {
            Thread.sleep(3000);
            byte[] sendData = {};
            byte[] receiveData = {};
            sendData = "aggancio ".getBytes();
            DatagramPacket sendPacket
                    = new DatagramPacket(sendData, sendData.length, gn.getaddPrec(), gn.getPortaPrec());
            System.out.println("Dico che sono pronto a " + gn.getaddPrec() + " " + gn.getPortaPrec());
            gn.getSocket().send(sendPacket);
            String a = null;

            while (true) {
                receiveData = new byte[256];
                DatagramPacket receivePacket
                        = new DatagramPacket(receiveData, receiveData.length);
                // The 1-second timeout lets the loop check gn.getStato() regularly. While that
                // flag stays false, a timeout just starts the wait again.
                gn.getSocket().setSoTimeout(1000);
                try {
                    gn.getSocket().receive(receivePacket);
                } catch (IOException e) {
                    if (gn.getStato()) {
                        System.out.println("Demon aggiornato: sto morendo ");
                        break;
                    } else continue;

                }

                // Only the received length is decoded, so the unused zero bytes of the 256-byte
                // buffer are left out of the tokens.
                a = new String(receivePacket.getData(), 0, receivePacket.getLength());
                System.out.println("Demone aggiornato slave ricevuto " + a);
                StringTokenizer st = new StringTokenizer(a);
                String tipo = st.nextToken();
                String nome = st.nextToken();
                if (nome.equals("Problemi")) {
                    System.out.println("Demon Aggiornato ricevuto segnale chiusura");
                    break;
                }
                InetAddress indirizzo = InetAddress.getByName(st.nextToken());
                int porta = Integer.parseInt(st.nextToken());
                String r = "";
                Attributi app = gn.cerca(nome);
                if (tipo.equals("registra")) {
                    if (app == null) {
                        app = new Attributi(indirizzo, porta);
                        gn.Registra(nome, app);
                        r = "OK";
                        gn.InserAggi(a);
                    } else {
                        r = "url esistente";
                    }
                } else {
                    if (app == null) {
                        r = "non posso eliminare url già inesistente";
                    } else {
                        gn.Cancella(nome);
                        gn.InserAggi(a);
                        r = "cancellazione avvenuta";
                    }
                }
                System.out.println("Demone Aggiornato spedito " + r);
                sendData = r.getBytes();
                sendPacket
                        = new DatagramPacket(sendData, sendData.length, gn.getaddPrec(),
                                gn.getPortaPrec());
                gn.getSocket().send(sendPacket);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
