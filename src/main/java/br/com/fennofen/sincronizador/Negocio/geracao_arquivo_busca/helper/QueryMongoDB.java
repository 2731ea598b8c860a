/*
 * Read-only description of a MongoDB query: table name, CondicaoWhere conditions, selected column
 * names, id column and distinct column, exposed through getters only.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper;

import java.util.List;

public class QueryMongoDB {
    private String nomeTabela;
    private List<CondicaoWhere> condicoesWhere;
    private List<String> colunas;
    private String idTabela;
    private String colunaDistinct;

    // Getters for each field
    public String getNomeTabela() {
        return nomeTabela;
    }
    public List<CondicaoWhere> getCondicoesWhere() {
        return condicoesWhere;
    }
    public List<String> getColunas() {
        return colunas;
    }
    public String getIdTabela() {
        return idTabela;
    }
    public String getColunaDistinct() {
        return colunaDistinct;
    }
}
