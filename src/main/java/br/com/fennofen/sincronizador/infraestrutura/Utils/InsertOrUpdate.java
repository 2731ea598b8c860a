/*
 * Callbacks for inserting, updating, and handling a missing connection.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

public interface InsertOrUpdate {
    void insert() throws Exception;
    void update() throws Exception;
    void naoEstaConectado(Exception e) throws Exception;
}
