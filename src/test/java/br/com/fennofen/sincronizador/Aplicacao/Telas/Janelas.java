/*
 * Test helpers that run Swing work on the event thread and wait for it. obter returns a result
 * from invokeAndWait, abrir shows a modal dialog without blocking, esperar polls a condition, and
 * responderEntrada finds a showing input JOptionPane and answers it.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the program's dialogs from a test: everything runs on the event thread. */
final class Janelas {

    private Janelas() {
    }

    static <T> T obter(Callable<T> acao) throws Exception {
        AtomicReference<T> resultado = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    resultado.set(acao.call());
                } catch (Exception e) {
                    // A Callable may throw checked exceptions, which a Runnable cannot, so they
                    // are wrapped. invokeAndWait then reports them as an
                    // InvocationTargetException.
                    throw new RuntimeException(e);
                }
            });
        } catch (InvocationTargetException e) {
            // Unwrapped once, so the test failure shows the RuntimeException that carries the
            // action's exception.
            throw new AssertionError(e.getCause());
        }
        return resultado.get();
    }

    static void naTela(Runnable acao) throws Exception {
        obter(() -> {
            acao.run();
            return null;
        });
    }

    /** Builds the dialog, then shows it (modal) without holding the test thread. */
    static <T extends Window> T abrir(Criador<T> criador) throws Exception {
        T tela = obter(() -> {
            try {
                return criador.criar();
            } catch (Throwable t) {
                // Wraps any Throwable, Errors from construction included, so obter can carry it.
                throw new Exception(t);
            }
        });
        // invokeLater rather than invokeAndWait, because setVisible on a modal dialog blocks until
        // the dialog closes, which would hang the test thread.
        SwingUtilities.invokeLater(() -> tela.setVisible(true));
        esperar(tela::isShowing);
        return tela;
    }

    interface Criador<T> {
        T criar() throws Throwable;
    }

    static void esperar(BooleanSupplier condicao) throws Exception {
        long limite = System.currentTimeMillis() + 20000;
        // The condition is itself evaluated on the event thread through obter. The 20 s limit is
        // checked only after a false result.
        while (!obter(condicao::getAsBoolean)) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("a condição não aconteceu em 20 s");
            }
            Thread.sleep(50);
        }
    }

    /** Types the value into the input dialog (JOptionPane.showInputDialog) the program opened, and confirms it. */
    static void responderEntrada(String valor) throws Exception {
        AtomicReference<JOptionPane> painel = new AtomicReference<>();
        esperar(() -> {
            for (Window janela : Window.getWindows()) {
                if (janela instanceof JDialog && janela.isShowing()) {
                    JOptionPane p = procurarPainel(((JDialog) janela).getContentPane());
                    // getWantsInput excludes plain message and confirm panes, which have no text
                    // field.
                    if (p != null && p.getWantsInput()) {
                        painel.set(p);
                        return true;
                    }
                }
            }
            return false;
        });
        naTela(() -> {
            painel.get().setInputValue(valor);
            // Setting the value fires the property change the dialog listens for, which closes it
            // as if OK had been pressed.
            painel.get().setValue(JOptionPane.OK_OPTION);
        });
    }

    /**
     * Depth-first search that returns the first JOptionPane found, or null when there is none.
     */
    private static JOptionPane procurarPainel(Container c) {
        for (Component filho : c.getComponents()) {
            if (filho instanceof JOptionPane) {
                return (JOptionPane) filho;
            }
            if (filho instanceof Container) {
                JOptionPane p = procurarPainel((Container) filho);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
