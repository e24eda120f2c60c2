/*
 * Opens an empty 400 by 400 AWT window titled GestoreNomi whose close button disposes it and ends
 * the JVM.
 */
package myprojects.gestorenomi;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GestoreNomi extends Frame{

    // constructor
    public GestoreNomi(){
        this.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                dispose();
                // Exiting here stops the program even though other threads may still be running.
                System.exit(0);
            }
        });

    }

    // main method 
    //----------------------------------------------------------------------------------
    public static void main(String a[]){
        System.out.println("Starting GestoreNomi...");    
        GestoreNomi app = new GestoreNomi();
        app.setSize(400, 400);
        app.setTitle("GestoreNomi");
        app.setVisible(true);
    }
}
