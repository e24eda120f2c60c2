/*
 * Registers a node in a ring of name managers over UDP, then runs it as master or slave for good.
 * The constructor sends "entro " to local port 3030 and waits up to five seconds for a reply. If
 * the one-shot Swing timer fires first, actionPerformed clears slave and the node runs
 * statoMaster. Otherwise the reply gives the predecessor (and, unless it opens with "master", the
 * grandparent's address and ports) and the node runs statoSlave. Both loops poll the volatile
 * flags, hand this instance to the Demon threads they start, and share the name table and update
 * list through synchronized methods.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.Timer;

public class GestoreNomi implements ActionListener{
	/**
	 * Stays true unless the startup timer fires, which makes this node the master.
	 */
	volatile boolean slave = true;
	volatile boolean stato = false;
	volatile boolean attesa = false;
	volatile boolean ultimoSlave = true;
	/**
	 * Starts true, so the slave loop starts one DemonAttesa on its first pass.
	 */
	volatile boolean successoreCaduto = true;
	volatile boolean blocco = false;
	/**
	 * Grows only at the tail in the shown code, so index k in EstraiAggi always refers to the same
	 * update.
	 */
	LinkedList<String> Aggiornamenti = null;
	Hashtable<String, Attributi> tabella = null;
	/**
	 * Raised and lowered inside Registra, Cancella and cerca around each table access.
	 */
	int contatore = 0;
	int agg = 0;
	DemonClient dc = null;
	DemonServer ds = null;
	DemonAggiorna da = null;
	DemonAggiornato dat = null;
	DemonLive dl = null;
	DemonLiveSlave dls = null;
	DemonAttesa dans = null;	
	int miaPorta = 0;
	int PortaS = 0;
	InetAddress addSlave = null;	
	int PortaPrec = 0;
	InetAddress addPrec = null;
	int PortaNonno = 0;
	InetAddress addNonno = null;	
	int PortaNonnoLive = 0;
	DatagramSocket socket = null;
	DatagramSocket socket1 = null;
	DatagramSocket socket2 = null;
	DatagramSocket Live = null;	
	int miaPortaLive = 0;
	int portaLivePrec = 0;	
	
		public GestoreNomi(){
			DatagramPacket pacchetto_snd = null;
			DatagramPacket pacchetto_ric = null;
			System.out.println("Gestore nomi partito");
			tabella = new Hashtable<> ();
			Aggiornamenti = new LinkedList<> ();
			try{				
				socket = new DatagramSocket();
				// Kept so that OpenSocket can bind the same port again after the timeout has
				// closed this socket.
				miaPorta = socket.getLocalPort();
				System.out.println("Gestore nomi "+socket.getLocalAddress() + " " + socket.getLocalPort());

				//creo una socket per l'invio dei messaggi di vita tra slave e master
				Live = new DatagramSocket();
				miaPortaLive = Live.getLocalPort();
				System.out.println("Indirizzo mia porta live "+Live.getLocalAddress() + " " + Live.getLocalPort());

				InetAddress dest = InetAddress.getByName("127.0.0.1");
				String messaggio = "entro ";
				byte[] buf = messaggio.getBytes();
				pacchetto_snd = new DatagramPacket (buf, buf.length, dest, 3030);
				socket.send(pacchetto_snd);

				byte[] buf1 = new byte[256];
				pacchetto_ric = new DatagramPacket(buf1, buf1.length);
				// The 5000 ms timer fires once, on the AWT event thread, racing the blocking
				// receive below.
				Timer timer = new Timer (5000, this);
				timer.setRepeats(false);
				timer.start();
				// If the timer closes the socket first, this receive throws and the empty catch
				// leaves slave false.
				socket.receive(pacchetto_ric);
				// Stopping the timer once a reply arrives keeps actionPerformed from turning a
				// slave into a master.
				timer.stop();
			}catch(IOException io) { }

			// On this path socket is null, so whatever uses it must first call OpenSocket.
			if(slave == false) statoMaster();
			else {
				try {
					String ris = new String(pacchetto_ric.getData());
					StringTokenizer token = new StringTokenizer(ris);
					String precede = token.nextToken();
					addPrec = pacchetto_ric.getAddress();
					PortaPrec = pacchetto_ric.getPort();
					System.out.println("Slave ricevuto pacchetto " + ris +" "+ris.length());
					//primo slave che entra
					if (precede.equals("master")){
						portaLivePrec= Integer.parseInt(token.nextToken());
						System.out.println("Sono il primo slave, porta live master "+portaLivePrec);
					}else{
						portaLivePrec= Integer.parseInt(token.nextToken());
						addNonno = InetAddress.getByName(token.nextToken());
						PortaNonno = Integer.parseInt(token.nextToken());
						PortaNonnoLive = Integer.parseInt(token.nextToken());
					}
					statoSlave();
				}catch(IOException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	//stato di sistema di master
		public void statoMaster() {
			// Never returns: after starting the client and server threads it busy-polls the flags
			// forever.
			dc = new DemonClient(this);
			ds = new DemonServer(this);
			ds.start();
			dc.start();

			while(true){				
				// With neither flag set, it waits for DemonAttesa to finish, then starts
				// DemonAggiorna and DemonLive and blocks until DemonLive ends before clearing
				// stato.
				if(stato == false && attesa == false){
					dans = new DemonAttesa(this); 
					dans.start();
					try{dans.join();}catch(InterruptedException e){}
					da = new DemonAggiorna(this, socket);
					da.start();
					dl = new DemonLive(this, Live);
					dl.start();
					try{dl.join();}catch (InterruptedException e){}
					stato = false;	
				}

				if(stato == true && successoreCaduto == true){
					stato = false;	
				}
				// Reached only while da is still null, which the first branch never leaves it.
				if(stato == true && attesa == false && da == null){
					stato = false;
					da = new DemonAggiorna(this, socket);
					da.start();
					dl = new DemonLive(this, Live);
					dl.start();
					try{dl.join();}catch (InterruptedException e){}
				}

			}
		}
	//stato di sistema di slave	
		public void statoSlave(){
			System.out.println("Sono uno slave "+ socket.getInetAddress() +" "+ socket.getPort());
			dat = new DemonAggiornato(this);
			dat.start();
			dls = new DemonLiveSlave(this);
			dls.start();
			while(true){
				// Clearing the flag at once means another DemonAttesa starts only after
				// setSuccessoreCaduto(true).
				if(successoreCaduto == true){//se il prossimo slave deve essere proclamato
					dans = new DemonAttesa(this); 
					dans.start();
					successoreCaduto = false;
				}	
				// Uses socket2, which stays null until OpenSocket2 has run; setting ultimoSlave
				// back to true starts this pair once per time it is lowered.
				if(attesa == false && ultimoSlave == false){//se non è l'ultimo slave
					da = new DemonAggiorna(this, socket2);
					da.start();
					dl = new DemonLive(this, Live);
					dl.start();
					ultimoSlave = true;
				}
				// Both conditions must hold; because statoMaster never returns, the break below is
				// not reached afterwards.
				if(stato == true && slave == false){//se diventa master
					statoMaster();
					break;
				}
			}
		}
		
		/**
		 * Closing the socket here is what unblocks the constructor's receive.
		 */
		public void actionPerformed(ActionEvent e){
			System.out.println("Timeout iniziale scattato");
			slave = false;
			socket.close();
			socket = null;
		}
		
		public int getmiaPortaLive(){
			return miaPortaLive;
		}
		
		public InetAddress getaddNonno(){
			return addNonno;
		}

		public void setaddNonno(InetAddress addNonno){
			this.addNonno= addNonno;
		}
		
		public int getPortaNonno(){
			return PortaNonno;
		}

		public int getPortaNonnoLive(){
			return PortaNonnoLive;
		}
		
		public void setPortaNonnoLive(int PortaNonnoLive){
			this.PortaNonnoLive= PortaNonnoLive;
		}
		
		public void setPortaNonno(int PortaNonno){
			this.PortaNonno= PortaNonno;
		}
		
		public InetAddress getaddPrec(){
			return addPrec;
		}

		public void setaddPrec(InetAddress addPrec){
			this.addPrec= addPrec;
		}

		public int getPortaPrec(){
			return PortaPrec;
		}

		public void setPortaPrec(int PortaPrec){
			this.PortaPrec= PortaPrec;
		}
		
		public int getPortaLivePrec(){
			return portaLivePrec;
		}

		public void setPortaLivePrec(int portaLivePrec){
			this.portaLivePrec= portaLivePrec;
		}
		
		public InetAddress getaddSlave(){
			return addSlave;
		}

		public void setaddSlave(InetAddress ads){
			this.addSlave= ads;
		}

		public int getPortaS(){
			return PortaS;
		}

		public void setPortaS(int PortaS){
			this.PortaS= PortaS;
		}

		public boolean getSlave(){
			return slave;
		}

		public void setSlave(boolean b){
			slave = b;
		}

		public boolean getultimoSlave(){
			return ultimoSlave;
		}

		public void setultimoSlave(boolean b){
			ultimoSlave = b;
		}

		public boolean getBlocco(){
			return blocco;
		}

		public void setBlocco(boolean b){
			blocco = b;
		}


		public boolean getSuccessoreCaduto(){
			return successoreCaduto;
		}

		public void setSuccessoreCaduto(boolean b){
			successoreCaduto = b;
		}

		public boolean getStato(){
			return stato;
		}

		public void setStato(boolean b){
			stato = b;
		}

		public int getMiaPorta(){
			return miaPorta;
		}
		
		public boolean getAttesa(){
			return attesa;
		}

		public void setAttesa(boolean b){
			attesa = b;
		}		
		
		public DatagramSocket getSocket(){
			return socket;
		}

		public DatagramSocket getSocket2(){
			return socket2;
		}

		/**
		 * Reopens on miaPorta so peers can keep using the port learned at startup; a bind failure
		 * is only printed.
		 */
		public void OpenSocket(){
			try{
				socket = new DatagramSocket(miaPorta);
			}catch(IOException io){io.printStackTrace();}
		}
		
		public void OpenSocket2(){
			try{
				socket2 = new DatagramSocket();
			}catch(IOException io){}
		}

		/**
		 * Appends at the tail and wakes threads blocked in EstraiAggi.
		 */
		public  synchronized void InserAggi(String cam)throws InterruptedException {
			while(agg>0){wait();}
			agg++; 
			Aggiornamenti.add(cam);
			agg--;
			notifyAll();
		}

		/**
		 * Blocks while the list holds exactly k entries, so with 3 updates EstraiAggi(3) waits for
		 * a fourth while EstraiAggi(1) returns the second at once.
		 */
		public  synchronized String EstraiAggi (int k)  throws InterruptedException {
			while(agg>0 || Aggiornamenti.size() == k) wait ();
			agg++;
			String r = Aggiornamenti.get(k);
			agg--;
			notifyAll();
			return r;	}

		/**
		 * A duplicate key replaces the earlier attributes; Hashtable throws NullPointerException
		 * on a null key or value.
		 */
		public  synchronized void Registra (String chiave, Attributi a)  throws InterruptedException {
			while(contatore>0){wait();}
			contatore++;
			tabella.put(chiave,a);
			contatore--;
			notifyAll();
		}

		public  synchronized void Cancella(String chiave) throws InterruptedException{
			while (contatore>0)wait();
			contatore++;
			tabella.remove(chiave);
			contatore--;
			notifyAll();
		}

		/**
		 * Returns null when the key is absent.
		 */
		public  synchronized Attributi cerca(String chiave)  throws InterruptedException {
			while(contatore>0) wait();
			contatore++;
			Attributi att=tabella.get(chiave);
			contatore--;
			notifyAll();
			return att;
		}
		
	public static void main(String[] a){
		// The constructor does not return, since both roles end in endless loops.
		new GestoreNomi();
	}
}
