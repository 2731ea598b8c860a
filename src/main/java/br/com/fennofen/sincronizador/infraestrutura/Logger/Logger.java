/*
 * Logging contract whose implementations send messages to a text area, a log file, both, or
 * nowhere, and report errors to Sentry.
 */
package br.com.fennofen.sincronizador.infraestrutura.Logger;

public interface Logger {
    void logarTela(String mensagem);
    void logarArquivo(String mensagem);
    void logarTelaAndSentry(String mensagem, Throwable throwable);
    void adicionarLinhaVazia();
}
