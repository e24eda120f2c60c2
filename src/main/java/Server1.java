/*
 * Sends one fixed "cancella" request naming a URL, an address and a port to local port 2603, then
 * prints the first reply to arrive within twenty seconds.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Server1 {

//----------- ATTRIBUTI ----------------------------------------------------------
	String url=null;
	int numero=0;


//----------- METODO MAIN -----------------------------------------------------------
	public static void main (String[] arg) {
		DatagramSocket s = null;
		try {
			s = new DatagramSocket ();
			// A timeout makes receive throw, which is swallowed, so nothing is printed.
			s.setSoTimeout(20000);
			InetAddress dest = InetAddress.getByName ("127.0.0.1");
			System.out.println(" Server1  : started");
			byte[] buf2 = "cancella http://www.echo.html 203.0.113.10 8080 ".getBytes();
			DatagramPacket pacchetto_snd2 = new DatagramPacket (buf2, buf2.length, dest, 2603);
			s.send (pacchetto_snd2);

			byte[] buf = new byte[256];
			DatagramPacket pacchetto_ric = new DatagramPacket (buf, buf.length);
			s.receive (pacchetto_ric);
			String ris_ric = new String (pacchetto_ric.getData());
			System.out.println ("Server1  ricevuta risposta : "+ris_ric);
				System.out.println ("Server1 : closing...");
				s.close();
		} catch (IOException e) { }
	}
}
