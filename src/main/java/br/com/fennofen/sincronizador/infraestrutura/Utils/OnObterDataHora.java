/*
 * Callback turning a date-time string into a result, or receiving errors.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

public interface OnObterDataHora {
    String sucesso(String dateTime);
    void erro(Exception ex);
}
