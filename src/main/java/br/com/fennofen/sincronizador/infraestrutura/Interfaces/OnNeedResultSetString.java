/*
 * Callback pair like the ResultSet one, except that conectado returns a String built from the
 * ResultSet it receives.
 */
package br.com.fennofen.sincronizador.infraestrutura.Interfaces;

import java.sql.ResultSet;

public interface OnNeedResultSetString {
    String conectado(ResultSet resultSet) throws Throwable;
    void error(Throwable ex) throws Throwable;
}
