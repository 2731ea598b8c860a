/*
 * Callback receiving an open Statement on connection, or the failure.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import java.sql.Statement;

public interface OnConectaDB {
    void conectado(Statement st) throws Exception;
    void erro(Exception e) throws Exception;
}
