import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;

/**
 * Avvia i programmi del progetto come li avvia un utente, ciascuno nella
 * propria JVM e in una cartella di lavoro temporanea, e li termina tutti alla
 * fine di ogni test, anche quando il test fallisce.
 */
class Programmi extends TemporaryFolder {

    /**
     * Longest wait, both for a text to appear and for a program to finish.
     */
    static final int SECONDI = 60;

    /**
     * Every started process is recorded so that after() kills it even when the test fails.
     */
    private final List<Process> avviati = new ArrayList<>();

    class Avviato {
        final Process processo;
        final File uscita;

        Avviato(Process processo, File uscita) {
            this.processo = processo;
            this.uscita = uscita;
        }

        String uscita() throws IOException {
            return new String(Files.readAllBytes(uscita.toPath()), StandardCharsets.UTF_8);
        }

        /** Attende che il programma abbia scritto il testo almeno tante volte. */
        void attendi(String testo, int volte) throws Exception {
            // Rereads the whole file every 200 ms and fails after SECONDI, including the output
            // seen so far.
            long limite = System.currentTimeMillis() + SECONDI * 1000L;
            while (conta(uscita(), testo) < volte) {
                if (System.currentTimeMillis() > limite) {
                    fail("atteso " + volte + " volte \"" + testo + "\" in:\n" + uscita());
                }
                Thread.sleep(200);
            }
        }

        private int conta(String uscita, String testo) {
            int volte = 0;
            // Restarting at i + 1 counts overlapping matches: "aa" occurs twice in "aaa".
            for (int i = uscita.indexOf(testo); i >= 0; i = uscita.indexOf(testo, i + 1)) {
                volte++;
            }
            return volte;
        }

        void attendi(String testo) throws Exception {
            attendi(testo, 1);
        }

        void termina() throws InterruptedException {
            processo.destroyForcibly().waitFor();
        }
    }

    Avviato avvia(String classe) throws IOException {
        // The index keeps names distinct for the same class: GestoreNomi-0.txt, GestoreNomi-1.txt.
        File uscita = new File(getRoot(), classe + "-" + avviati.size() + ".txt");
        // Same JVM as the tests. The classpath is absolute because the working directory is the
        // temporary folder, and stderr goes to the same file that attendi reads.
        Process processo = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dfile.encoding=UTF-8", "-cp", new File("target/classes").getAbsolutePath(), classe)
                .directory(getRoot()).redirectErrorStream(true).redirectOutput(uscita).start();
        avviati.add(processo);
        return new Avviato(processo, uscita);
    }

    /** Avvia un nodo e attende che sia master, o slave agganciato al precedente. */
    Avviato nodo() throws Exception {
        Avviato nodo = avvia("GestoreNomi");
        nodo.attendi("Demon Attesa Partito");
        // Without the initial timeout the node is a slave, and it is ready only once it has
        // announced itself to the previous node.
        if (!nodo.uscita().contains("Timeout iniziale scattato")) {
            nodo.attendi("Dico che sono pronto a ");
        }
        return nodo;
    }

    /** Scrive il file di richieste ed esegue fino alla fine il programma che lo legge. */
    String esegui(String classe, String file, String... righe) throws Exception {
        // A null file means the program reads no request file.
        if (file != null) {
            Files.write(new File(getRoot(), file).toPath(), List.of(righe), StandardCharsets.UTF_8);
        }
        Avviato programma = avvia(classe);
        if (!programma.processo.waitFor(SECONDI, TimeUnit.SECONDS)) {
            fail(classe + " non termina:\n" + programma.uscita());
        }
        return programma.uscita();
    }

    static void contiene(String uscita, String... righe) {
        for (String riga : righe) {
            assertTrue("manca \"" + riga + "\" in:\n" + uscita, uscita.contains(riga));
        }
    }

    @Override
    protected void after() {
        for (Process processo : avviati) {
            try {
                processo.destroyForcibly().waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.after();
    }
}
