/*
 * Callback with one no-argument method, atualizar, that may throw any Throwable.
 */
package br.com.fennofen.sincronizador.infraestrutura.Interfaces;

public interface OnAtualizarTela {
    void atualizar() throws Throwable;
}
