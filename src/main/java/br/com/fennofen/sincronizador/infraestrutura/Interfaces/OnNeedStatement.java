/*
 * Callback pair: conectado receives a JDBC Statement to use, and error receives a failure.
 */
package br.com.fennofen.sincronizador.infraestrutura.Interfaces;

import java.sql.Statement;

public interface OnNeedStatement {
    void conectado(Statement statement) throws Throwable;
    void error(Throwable ex) throws Throwable;
}
