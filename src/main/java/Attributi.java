/*
 * Holds one address and port pair, set once by the constructor and read back through two getters.
 */
import java.net.InetAddress;

class Attributi {
    
    InetAddress indirizzo ;
    int porta;      

    public Attributi(InetAddress ind, int porta) {
        indirizzo = ind;
        this.porta = porta;
    }
    
    InetAddress getInd (){ return indirizzo; }
    int  getPorta() { return porta;}
    
}
