import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Questa classe si occupa della registrazione di nuovi nomi web e della
 * cancellazione di tali nomi. Il Demone server interroga il database tramite
 * il GestoreNomi e comunica l'esito dell'operazione effettuata rispondendo al
 * mittente della richiesta.
 *
 */
class DemonServer extends Thread {

    private GestoreNomi gn = null;

    public DemonServer(GestoreNomi g) {
        super(" ");
        gn = g;

        System.out.println("Demone Server Partito");

    }

    /**
     * Riceve richieste di registrazione o cancellazione, le applica tramite
     * GestoreNomi, le inserisce negli aggiornamenti quando vanno a buon fine e
     * risponde con l'esito alla porta dalla quale ha ricevuto il pacchetto.
     */
    public void run() {
        // 2603 is the port for registration and deletion requests.
        int dnsPort = 2603;

        try {
            DatagramSocket serverSocket = new DatagramSocket(dnsPort);

            byte[] sendData = {};
            byte[] receiveData = {};
            while (true) {
                receiveData = new byte[256];
                DatagramPacket receivePacket
                        = new DatagramPacket(receiveData, receiveData.length);
                serverSocket.receive(receivePacket);
                String a = new String(receivePacket.getData(), 0, receivePacket.getLength());
                System.out.println("Demone Server ricevuto " + a + " da " + receivePacket.getAddress() + " " + receivePacket.getPort());
                StringTokenizer st = new StringTokenizer(a);
                String tipo, nome;
                InetAddress add;
                int prt;
                // A request with missing tokens, a non-numeric port or an unresolvable host is
                // skipped with no reply.
                try {
                    tipo = st.nextToken();
                    nome = st.nextToken();
                    add = InetAddress.getByName(st.nextToken());
                    prt = Integer.parseInt(st.nextToken());
                } catch (NoSuchElementException | NumberFormatException | UnknownHostException e) {
                    e.printStackTrace();
                    continue;
                }
                System.out.println("Demone Server dopo lo scompattamento " + tipo + " " + nome + " " + add + " " + prt);
                String r;

                // The lookup and the change are separate GestoreNomi calls.
                Attributi app = gn.cerca(nome);
                // Any tipo other than "registra" deletes the name, but a deletion still needs a
                // parsable address and port.
                if (tipo.equals("registra")) {
                    if (app == null) {
                        app = new Attributi(add, prt);
                        gn.Registra(nome, app);
                        r = "OK";
                        // The raw request text is archived, so the slave's DemonAggiornato parses
                        // exactly the same format.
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
                System.out.println("Demone Server spedito " + r);
                sendData = r.getBytes();
                // The result goes to the sender's source address and port.
                DatagramPacket sendPacket
                        = new DatagramPacket(sendData, sendData.length, receivePacket.getAddress(),
                                receivePacket.getPort());
                serverSocket.send(sendPacket);
            }
        } catch (IOException | InterruptedException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
