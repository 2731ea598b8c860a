/*
 * Callback pair: retorno receives an int result, and error receives a failure instead.
 */
package br.com.fennofen.sincronizador.infraestrutura.Interfaces;

public interface OnInsertOrUpdateResult {
    void retorno(int mensagem) throws Throwable;
    void error(Throwable ex) throws Throwable;
}
