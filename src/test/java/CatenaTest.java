/*
 * Checks that a chain of GestoreNomi node processes keeps its registrations when nodes are killed.
 * Each test starts a master and slaves through the Programmi rule and registers URLs with the
 * Server program. It waits until the chosen copies log each request, then kills nodes and checks
 * that the node now acting as master answers Client lookups for both URLs. Each kill comes only
 * after the copies have confirmed the request. The last test pauses and resumes a slave with kill
 * signals.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;

/** Catene di nodi: ogni nodo riceve gli aggiornamenti e sostituisce quello caduto. */
public class CatenaTest {

    private static final String ECHO = "registra http://www.echo.html 127.0.0.2 8080 ";
    private static final String ECO = "registra http://www.eco.html 127.0.0.3 9090";

    @Rule
    public Programmi programmi = new Programmi();

    private void registra(String richiesta, Programmi.Avviato... copie) throws Exception {
        Programmi.contiene(programmi.esegui("Server", "urlServer.txt", richiesta), "ricevuta risposta : OK");
        for (Programmi.Avviato copia : copie) {
            // The call returns only after each listed node logs this exact request, trailing space
            // included, so the entry is on that copy before any node is killed.
            copia.attendi("slave ricevuto " + richiesta);
        }
    }

    /** Il nodo diventato master risponde con gli indirizzi di echo e eco. */
    private void trovaEntrambi(Programmi.Avviato nuovoMaster) throws Exception {
        // The Client runs only after the new master logs both messages, so it does not connect
        // before the takeover.
        nuovoMaster.attendi("la copia precedente era il master");
        nuovoMaster.attendi("Demone Client Partito");
        Programmi.contiene(programmi.esegui("Client", "urlCliente.txt", "http://www.echo.html ", "http://www.eco.html "),
                "Client 0 ricevuta risposta : 127.0.0.2 8080 ",
                "Client 1 ricevuta risposta : 127.0.0.3 9090 ");
    }

    @Test
    public void ilPrimoSlaveSostituisceIlMaster() throws Exception {
        Programmi.Avviato master = programmi.nodo();
        Programmi.Avviato slave = programmi.nodo();
        registra(ECHO, slave);
        registra(ECO, slave);
        master.termina();
        trovaEntrambi(slave);
    }

    @Test
    public void loSlaveSuccessivoSiRiaggancia() throws Exception {
        Programmi.Avviato master = programmi.nodo();
        Programmi.Avviato slave1 = programmi.nodo();
        Programmi.Avviato slave2 = programmi.nodo();
        registra(ECHO, slave1, slave2);
        slave1.termina();
        // ECO is registered only after slave2 reattaches, so it reaches the surviving copy.
        slave2.attendi("Divento il primo slave");
        registra(ECO, slave2);
        master.termina();
        trovaEntrambi(slave2);
    }

    @Test
    public void unNuovoNodoSostituisceLUltimoSlave() throws Exception {
        Programmi.Avviato master = programmi.nodo();
        Programmi.Avviato slave = programmi.nodo();
        registra(ECHO, slave);
        slave.termina();
        master.attendi("Il mio successivo è fallito mi metto io in attesa");
        // The count is 2 because nodo() already waited for the first start; the second shows the
        // master waiting again for a new node.
        master.attendi("Demon Attesa Partito", 2);
        Programmi.Avviato nuovo = programmi.nodo();
        registra(ECO, nuovo);
        master.termina();
        trovaEntrambi(nuovo);
    }

    /** Uno slave che tre volte salta una risposta e poi risponde non è dato per caduto. */
    @Test
    public void unoSlaveLentoNonECaduto() throws Exception {
        Programmi.Avviato master = programmi.nodo();
        Programmi.Avviato slave = programmi.nodo();
        // On round n the master must have logged its communication problem n times (1, 2, 3)
        // before the slave is resumed.
        for (int volte = 1; volte <= 3; volte++) {
            segnale("-STOP", slave);
            master.attendi("Demon Live problemi di comunicazione con lo slave", volte);
            Thread.sleep(8000);
            segnale("-CONT", slave);
            Thread.sleep(6000);
        }
        // This passes only if the master never logged its successor as failed; the message on
        // failure is the master's full output.
        assertFalse(master.uscita(), master.uscita().contains("Il mio successivo è fallito"));
    }

    private static void segnale(String segnale, Programmi.Avviato nodo) throws Exception {
        // waitFor lets the signal take effect before the test goes on; this needs a Unix kill
        // command.
        new ProcessBuilder("kill", segnale, String.valueOf(nodo.processo.pid())).start().waitFor();
    }
}
