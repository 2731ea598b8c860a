/*
 * Writes messages to the log file through EscritorArquivoLog and treats screen messages and file
 * messages the same way. Write failures are caught and sent to Sentry instead of being thrown to
 * the caller.
 */
package br.com.fennofen.sincronizador.infraestrutura.Logger;

import br.com.fennofen.sincronizador.Negocio.EscritorArquivoLog;

import java.io.IOException;

public class LoggerEmArquivo implements Logger {
    @Override
    public void logarTela(String mensagem) {
        try {
            salvarNoArquivo(mensagem);
        }
        catch (Exception ex){
            MyLogger.enviarAoSentry(ex);
        }
    }

    @Override
    public void logarArquivo(String mensagem) {
        try {
            salvarNoArquivo(mensagem);
        }
        catch (Exception ex){
            MyLogger.enviarAoSentry(ex);
        }
    }

    @Override
    public void logarTelaAndSentry(String mensagem, Throwable throwable) {
        // Goes through logarTela, so the combined text is written to the file before Sentry is
        // called.
        logarTela(mensagem + "\nDetalhes: " + throwable.getMessage());
        MyLogger.enviarAoSentry(mensagem, throwable);
    }

    @Override
    public void adicionarLinhaVazia() {
        try {
            salvarNoArquivo("\n");
        }
        catch (Exception ex){
            MyLogger.enviarAoSentry(ex);
        }
    }

    private void salvarNoArquivo(String mensagem) throws IOException, Exception {
            // Empty text and a lone newline are dropped, so blank-line requests, whether direct or
            // from the composite, leave the file unchanged.
            if (mensagem.isEmpty() || mensagem.equals("\n")) {
                return;
            }

            EscritorArquivoLog.escrever(mensagem);
    }
}
