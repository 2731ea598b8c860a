/*
 * Shows log messages in a Swing JTextArea set through comAreaTextoLogSincronizador; until that is
 * called, every write is skipped. Messages meant only for the file are ignored here.
 */
package br.com.fennofen.sincronizador.infraestrutura.Logger;

import javax.swing.JTextArea;

public class LoggerEmTela implements Logger {
    private JTextArea areaTexto;

    public Logger comAreaTextoLogSincronizador(JTextArea areaTexto){
        this.areaTexto = areaTexto;
        return this;
    }

    @Override
    public void logarTela(String mensagem) {
        if (areaTexto == null) return;

        // Inserting at offset 0 puts the newest message at the top of the area.
        areaTexto.insert(mensagem, 0);
    }

    @Override
    public void logarArquivo(String mensagem) {

    }

    @Override
    public void logarTelaAndSentry(String mensagem, Throwable throwable) {
        logarTela(mensagem + "\nDetalhes: " + throwable.getMessage());
        MyLogger.enviarAoSentry(mensagem, throwable);
    }

    @Override
    public void adicionarLinhaVazia() {
        if (areaTexto == null) return;

        areaTexto.insert("\n", 0);
    }
}
