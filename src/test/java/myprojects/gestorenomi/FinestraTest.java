/*
 * Runs GestoreNomi's main in this JVM and checks that a showing frame titled GestoreNomi is 400 by
 * 400.
 */
package myprojects.gestorenomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;

import org.junit.Test;

/** Richiede un display (Xvfb). */
public class FinestraTest {

    @Test
    public void apreLaFinestraGestoreNomi() {
        GestoreNomi.main(new String[0]);
        boolean trovata = false;
        for (Frame frame : Frame.getFrames()) {
            if (frame.getTitle().equals("GestoreNomi") && frame.isShowing()) {
                trovata = true;
                assertEquals(new Dimension(400, 400), frame.getSize());
            }
            // Each frame is disposed, whether it matches or not.
            frame.dispose();
        }
        assertTrue("nessuna finestra GestoreNomi visibile", trovata);
    }
}
