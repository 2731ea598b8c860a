/*
 * Holds one CASE WHEN rule read by CaseWhenAvaliador: an ordered list of conditions and a
 * ResultadoDBF with the then and else strings.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CaseWhenDBF;

import java.util.List;

public class CaseWhenDBF {
    private ResultadoDBF resultado;
    /**
     * Must be non-null when the rule is evaluated; an empty list makes the rule return valorThen.
     */
    private List<CondicaoCaseWhenDBF> condicoes;

    public ResultadoDBF getResultado() {
        return resultado;
    }

    public void setResultado(ResultadoDBF resultado) {
        this.resultado = resultado;
    }

    public List<CondicaoCaseWhenDBF> getCondicoes() {
        return condicoes;
    }

    public void setCondicoes(List<CondicaoCaseWhenDBF> condicoes) {
        this.condicoes = condicoes;
    }
}
