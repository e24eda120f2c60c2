/*
 * Reads urlServer.txt and, for each non-empty line, starts a thread four seconds after the last.
 * Each thread sends its line as one UDP datagram to local port 2603, waits up to twenty seconds
 * for a single reply, prints it and closes.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Server extends Thread {

//----------- ATTRIBUTI ----------------------------------------------------------
	String url=null;
	int numero=0;


//----------- COSTRUTTORI -----------------------------------------------------------

	public Server(int numero, String url) {
		super(" ");
		this.numero=numero;
		this.url=url;
	}

//----------- METODO MAIN -----------------------------------------------------------
	public static void main (String[] arg) {
		int i=0;
		try {
			BufferedReader prin = new BufferedReader(new FileReader("urlServer.txt"));
			String url=null;
			while ((url=prin.readLine())!=null){
				// Blank lines start no thread and do not advance the number.
				if (url.length() !=0){
					new Server(i,url).start();
					i++;
					Thread.sleep(4000);
				}
			}
			prin.close();
		}
		catch (Exception e) { }
	}
//----------- METODO RUN ----------------------------------------------------------------

	public void run () {
		DatagramSocket s = null;
		try {
			s = new DatagramSocket ();
			// After 20 s without a reply, receive throws and the empty catch ends the thread
			// silently.
			s.setSoTimeout(20000);
			InetAddress dest = InetAddress.getByName ("127.0.0.1");
			System.out.println(" Server "+numero+" : started");
			byte[] buf2 = url.getBytes();
			DatagramPacket pacchetto_snd2 = new DatagramPacket (buf2, buf2.length, dest, 2603);
			s.send (pacchetto_snd2);

			byte[] buf = new byte[256];
			DatagramPacket pacchetto_ric = new DatagramPacket (buf, buf.length);
			s.receive (pacchetto_ric);
			// The string spans the whole 256-byte buffer, not just the received length.
			String ris_ric = new String (pacchetto_ric.getData());
			System.out.println ("Server "+numero+" ricevuta risposta : "+ris_ric);
				System.out.println ("Server"+numero+" : closing...");
				s.close();
		} catch (IOException e) { }
	}
}
