/*
 * Callback pair: conectado receives a JDBC ResultSet, and error receives the failure instead.
 */
package br.com.fennofen.sincronizador.infraestrutura.Interfaces;

import java.sql.ResultSet;

public interface OnNeedResultSetExecuteQuery {
    void conectado(ResultSet resultSet) throws Throwable;
    void error(Throwable ex) throws Throwable;
}
