/*
 * Carries the two outputs of a CASE WHEN rule: CaseWhenAvaliador returns valorThen when the
 * conditions hold and valorElse otherwise, and either may be null.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CaseWhenDBF;

public class ResultadoDBF {
    private String valorThen;
    private String valorElse;

    public String getValorThen() {
        return valorThen;
    }

    public void setValorThen(String valorThen) {
        this.valorThen = valorThen;
    }

    public String getValorElse() {
        return valorElse;
    }

    public void setValorElse(String valorElse) {
        this.valorElse = valorElse;
    }
}
