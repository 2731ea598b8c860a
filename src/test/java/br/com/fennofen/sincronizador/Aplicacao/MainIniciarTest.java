/*
 * Starts the program with the "iniciar" argument and checks that it goes straight into automatic
 * mode. Both countdown labels must be counting toward the next search and the next send.
 */
package br.com.fennofen.sincronizador.Aplicacao;

import br.com.fennofen.sincronizador.Dialogos;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** A JVM of its own: the program starts once per process. */
class MainIniciarTest {

    @Test
    void oArgumentoIniciarComecaNoModoAutomaticoComAsContagens() throws Exception {
        try (Dialogos dialogos = new Dialogos()) {
            // iniciar also answers the configuration dialog, so the main window is showing before
            // the checks run.
            MainTest.tela = MainTest.iniciar("iniciar");
            MainTest.assertModoAutomatico(true);
            MainTest.esperar(() -> MainTest.tela.textoIntervaloBusca.getText().startsWith("Próxima busca em ")
                    && MainTest.tela.textoIntervaloEnvio.getText().startsWith("Próximo envio em "));
        }
    }
}
