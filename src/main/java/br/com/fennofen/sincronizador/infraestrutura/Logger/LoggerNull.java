/*
 * Implements every Logger method as an empty body, so any call through it has no effect and
 * reports nothing.
 */
package br.com.fennofen.sincronizador.infraestrutura.Logger;

public class LoggerNull implements Logger{
    @Override
    public void logarTela(String mensagem) {

    }

    @Override
    public void logarArquivo(String mensagem) {

    }

    @Override
    public void logarTelaAndSentry(String mensagem, Throwable throwable) {

    }

    @Override
    public void adicionarLinhaVazia() {

    }
}
