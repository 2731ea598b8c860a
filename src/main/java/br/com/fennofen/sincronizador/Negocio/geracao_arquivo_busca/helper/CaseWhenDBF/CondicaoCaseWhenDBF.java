package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CaseWhenDBF;

/**
 * One condition of a case-when: the field compared, the operator, the value as text and the logic
 * (AND/OR) that joins it to the next condition.
 */
public class CondicaoCaseWhenDBF {
    private String campo;
    private String operador;
    private String valor;
    private String logica;

    public String getCampo() {
        return campo;
    }

    public void setCampo(String campo) {
        this.campo = campo;
    }

    public String getOperador() {
        return operador;
    }

    public void setOperador(String operador) {
        this.operador = operador;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getLogica() {
        return logica;
    }

    public void setLogica(String logica) {
        this.logica = logica;
    }
}
