/*
 * Read-only description of a query against a DBF table: its file path, where conditions, selected
 * columns, id column and distinct column, exposed through getters only.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper;

import java.util.List;

public class QueryDBF {
    private String pathTabela;
    private List<CondicaoWhere> condicoesWhere;
    /**
     * Column entries are untyped objects, unlike QueryMongoDB, which holds plain strings.
     */
    private List<Object> colunas;
    private String idTabela;
    private String colunaDistinct;

    // Getters for each field
    public String getPathTabela() {
        return pathTabela;
    }
    public List<CondicaoWhere> getCondicoesWhere() {
        return condicoesWhere;
    }
    public List<Object> getColunas() {
        return colunas;
    }
    public String getIdTabela() {
        return idTabela;
    }
    public String getColunaDistinct() {
        return colunaDistinct;
    }

}
