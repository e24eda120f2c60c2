import org.junit.Rule;
import org.junit.Test;

/** Un solo nodo diventa master; Server, Server1 e Client gli inviano le richieste. */
public class RegistraCercaTest {

    @Rule
    public Programmi programmi = new Programmi();

    @Test
    public void registraCancellaECerca() throws Exception {
        // This single node becomes master and answers every request below.
        programmi.nodo();
        // una richiesta incompleta non ha risposta e non ferma le successive; lo spazio finale si può omettere
        Programmi.contiene(programmi.esegui("Server", "urlServer.txt",
                "registra http://www.rotto.html",
                "registra http://www.echo.html 127.0.0.2 8080 ",
                "registra http://www.eco.html 127.0.0.3 9090",
                "registra http://www.echo.html 127.0.0.4 8081 ",
                "cancella http://www.mai.html 127.0.0.5 80 "),
                "Server 1 ricevuta risposta : OK",
                "Server 2 ricevuta risposta : OK",
                "Server 3 ricevuta risposta : url esistente",
                "Server 4 ricevuta risposta : non posso eliminare url già inesistente");
        // Server1 reads no file. After it runs, echo is no longer found, while eco still is.
        Programmi.contiene(programmi.esegui("Server1", null),
                "Server1  ricevuta risposta : cancellazione avvenuta");
        Programmi.contiene(programmi.esegui("Client", "urlCliente.txt",
                "http://www.echo.html ",
                "http://www.eco.html",
                "http://www.mai.html "),
                "Client 0 ricevuta risposta : url non presente",
                "Client 1 ricevuta risposta : 127.0.0.3 9090 ",
                "Client 2 ricevuta risposta : url non presente");
    }
}
