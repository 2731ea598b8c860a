package br.com.fennofen.sincronizador.infraestrutura.Utils;

import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.awt.Desktop;
import java.net.URI;

public class ExibidorPaginaWeb {

    private static final String URL_MANUAL_DEMANDER = "https://sistema.servico.example/manual-sincronizador";

    /**
     * Opens the manual in the default browser. Where there is no browser the address is only shown
     * in the log.
     */
    public void manualDemander() throws Exception {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(URL_MANUAL_DEMANDER));
        } else {
            MyLogger.exibirMensagemNoLog("Manual do sincronizador: " + URL_MANUAL_DEMANDER);
        }
    }
}
