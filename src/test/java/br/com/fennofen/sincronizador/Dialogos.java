/*
 * A daemon thread wakes every 100 ms and, on the event thread, looks through all showing JDialogs.
 * Each one that contains a JOptionPane has its label, text-field and string-message texts joined
 * into one entry of textos and is then disposed. Tests wrap the code that raises dialogs in
 * try-with-resources, and close stops the thread.
 */
package br.com.fennofen.sincronizador;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Closes the program's message dialogs (JOptionPane) as they show, so that a test is not held by a
 * modal dialog, and keeps their texts for the assertions.
 */
public final class Dialogos implements AutoCloseable {

    /**
     * Written on the event thread and read by the test thread, hence a thread-safe list.
     */
    public final List<String> textos = new CopyOnWriteArrayList<>();
    private final Thread vigia;
    /**
     * volatile, so the watcher sees the change made by close on another thread.
     */
    private volatile boolean ativo = true;

    public Dialogos() {
        vigia = new Thread(() -> {
            while (ativo) {
                try {
                    Thread.sleep(100);
                    // invokeAndWait runs the scan on the event thread, where Swing components may
                    // be touched, and waits for it, so scans never overlap.
                    SwingUtilities.invokeAndWait(this::fecharMensagens);
                } catch (InterruptedException e) {
                    // close interrupts the sleep, which ends the loop at once instead of after one
                    // more scan.
                    return;
                } catch (Exception ignorada) {
                    // a dialog that closed meanwhile
                }
            }
        }, "fecha-dialogos");
        // A daemon thread cannot keep the JVM alive if close is never called.
        vigia.setDaemon(true);
        vigia.start();
    }

    private void fecharMensagens() {
        for (Window janela : Window.getWindows()) {
            // Only dialogs holding a JOptionPane are closed; other JDialogs stay open.
            if (janela instanceof JDialog && janela.isShowing()) {
                List<JOptionPane> paineis = new ArrayList<>();
                procurar(((JDialog) janela).getContentPane(), paineis);
                if (!paineis.isEmpty()) {
                    StringBuilder texto = new StringBuilder();
                    juntarTextos(((JDialog) janela).getContentPane(), texto);
                    // One entry per dialog, with its parts separated by newlines.
                    textos.add(texto.toString());
                    janela.dispose();
                }
            }
        }
    }

    private static void procurar(Container c, List<JOptionPane> achados) {
        for (Component filho : c.getComponents()) {
            if (filho instanceof JOptionPane) {
                achados.add((JOptionPane) filho);
            }
            if (filho instanceof Container) {
                procurar((Container) filho, achados);
            }
        }
    }

    private static void juntarTextos(Container c, StringBuilder texto) {
        for (Component filho : c.getComponents()) {
            if (filho instanceof javax.swing.JLabel) {
                texto.append(((javax.swing.JLabel) filho).getText()).append('\n');
            } else if (filho instanceof JTextComponent) {
                texto.append(((JTextComponent) filho).getText()).append('\n');
            } else if (filho instanceof JOptionPane && ((JOptionPane) filho).getMessage() instanceof String) {
                texto.append(((JOptionPane) filho).getMessage()).append('\n');
            }
            // The search goes into every container, JOptionPane included, to reach nested labels
            // and fields.
            if (filho instanceof Container) {
                juntarTextos((Container) filho, texto);
            }
        }
    }

    @Override
    public void close() {
        ativo = false;
        // The interrupt wakes the watcher from its sleep.
        vigia.interrupt();
    }
}
