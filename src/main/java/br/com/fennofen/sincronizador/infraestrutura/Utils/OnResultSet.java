/*
 * Callback receiving a query's ResultSet on success, or the failure.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import java.sql.ResultSet;

public interface OnResultSet {
    void sucesso(ResultSet rs) throws Exception;
    void erro(Exception e) throws Exception;
}
