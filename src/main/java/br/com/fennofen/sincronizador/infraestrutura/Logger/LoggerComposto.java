/*
 * Sends each message to a list of Logger instances, in the order they were added through the
 * chainable adicionarLogger. Both logging methods add a line break, a timestamp and " - " before
 * the text, so "erro" arrives as a newline, the timestamp, " - " and "erro". A lone "\n" passes
 * through unchanged. A failure in one logger is reported to Sentry, and the loop continues with
 * the next logger.
 */
package br.com.fennofen.sincronizador.infraestrutura.Logger;

import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class LoggerComposto implements Logger {
    private List<Logger> loggers = new ArrayList<>();

    public LoggerComposto adicionarLogger(Logger logger){
        loggers.add(logger);
        return this;
    }

    @Override
    public void logarTela(String mensagem) {
        for(Logger logger : loggers){
            try {
                // A lone newline is a blank-line request, so it is forwarded without a timestamp.
                if (mensagem.equals("\n")) {
                    logger.logarTela("\n");
                    continue;
                }

                // The timestamp is read inside the loop, so each logger may receive a slightly
                // different time.
                final String dataHoraAtual = DateUtils.obterDataHoraAtual();
                logger.logarTela("\n" + dataHoraAtual + " - " + mensagem);
            }
            catch (Exception e){
                MyLogger.enviarAoSentry(e);
            }
        }
    }

    @Override
    public void logarArquivo(String mensagem) {
        for(Logger logger : loggers){
            try {
                if (mensagem.equals("\n")) {
                    logger.logarArquivo("\n");
                    continue;
                }

                final String dataHoraAtual = DateUtils.obterDataHoraAtual();
                logger.logarArquivo("\n" + dataHoraAtual + " - " + mensagem);
            }
            catch (Exception e){
                MyLogger.enviarAoSentry(e);
            }
        }
    }

    @Override
    public void logarTelaAndSentry(String mensagem, Throwable throwable) {
        // Children receive logarTela rather than their own logarTelaAndSentry, so the error
        // reaches Sentry only once, from here.
        logarTela(mensagem + "\nDetalhes: " + throwable.getMessage());
        MyLogger.enviarAoSentry(mensagem, throwable);
    }

    @Override
    public void adicionarLinhaVazia() {
        // Routed through logarTela, so each child receives logarTela("\n") instead of its own
        // adicionarLinhaVazia.
        logarTela("\n");
    }
}
