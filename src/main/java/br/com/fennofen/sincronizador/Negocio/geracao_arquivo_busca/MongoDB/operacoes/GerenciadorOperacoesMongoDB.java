/*
 * Shared base for operations that turn one field of a MongoDB document into text appended to a
 * line. Callers set document, nomeColuna and linha through the chained setters before executar,
 * which each subclass implements by reading the document and appending to linha.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.operacoes;

import br.com.fennofen.sincronizador.infraestrutura.exception.EValidaExistenciaColunaMongoDB;

import org.bson.Document;

public abstract class GerenciadorOperacoesMongoDB {


    Document document;
    String nomeColuna;
    StringBuilder linha;



    public GerenciadorOperacoesMongoDB setDocument(Document document){
        this.document = document;
        return this;
    }

    public GerenciadorOperacoesMongoDB setNomeColuna(String nomeColuna){
        this.nomeColuna = nomeColuna;
        return this;
    }

    public GerenciadorOperacoesMongoDB setLinha(StringBuilder linha){
        this.linha = linha;
        return this;
    }




    public abstract void executar() throws Exception;


     protected Object obterValorColuna(){
         return document.get(nomeColuna);

    }


    /**
     * Returns the text before the first '%', so "total%{+}{1}" becomes "total"; a name without '%'
     * makes substring throw.
     */
    protected String obterNomeColunaCalculoFormatada(String nomeColuna) {
        int indice = nomeColuna.indexOf("%");

        return nomeColuna.substring(0, indice);
    }

    public void validarExistenciaColuna() throws Exception {
        // Rewrites the field itself, so later reads of nomeColuna on this instance see the trimmed
        // name.
        if (nomeColuna.contains("%")){
            nomeColuna = obterNomeColunaCalculoFormatada(nomeColuna);
        }
        if (obterValorColuna() == null) {
            throw new EValidaExistenciaColunaMongoDB("Registro ignorado pois a coluna '" + nomeColuna + "' não existe");
        }
    }


}
