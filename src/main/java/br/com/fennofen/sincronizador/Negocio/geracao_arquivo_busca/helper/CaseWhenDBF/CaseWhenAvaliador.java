/*
 * Evaluates a CaseWhenDBF against one record's field values and returns its then or else string.
 * avaliarCaseWhen reads the rule, avaliarCondicoes folds the conditions, and avaliarCondicao tests
 * each one against the map value. No state is kept between calls.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CaseWhenDBF;

import java.util.List;
import java.util.Map;

public class CaseWhenAvaliador {
    /**
     * Returns null for a null rule, otherwise valorThen when the conditions hold and valorElse
     * when they don't. An empty condition list counts as true and yields valorThen.
     */
    public static String avaliarCaseWhen(CaseWhenDBF caseWhen, Map<String, Object> valores) {
        if(caseWhen == null)
            return null;

        List<CondicaoCaseWhenDBF> condicoes = caseWhen.getCondicoes();
        String resultadoQuando = caseWhen.getResultado().getValorThen();
        String resultadoCasoContrario = caseWhen.getResultado().getValorElse();

        boolean resultado = avaliarCondicoes(condicoes, valores);

        return resultado ? resultadoQuando : resultadoCasoContrario;
    }

    /**
     * Conditions fold strictly left to right with no precedence, and logica may be null only on
     * the last condition, which is never read. Example: A OR, B AND, C with A=false, B=true,
     * C=false gives false, then false||true=true, then true&&false=false. A logica other than AND
     * or OR leaves the result unchanged, so the next condition is skipped.
     */
    private static boolean avaliarCondicoes(List<CondicaoCaseWhenDBF> condicoes, Map<String, Object> valores) {
        boolean resultado = true;
        String logicaAtual = "AND";

        for (int i = 0; i < condicoes.size(); i++) {
            CondicaoCaseWhenDBF condicao = condicoes.get(i);
            String campo = condicao.getCampo();
            String valorCondicao = condicao.getValor();
            String operador = condicao.getOperador();
            String logica = condicao.getLogica();

            // Map keys must be lowercase, because the field name is lowercased before the lookup.
            Object valorCampo = valores.get(campo.toLowerCase());
            boolean condicaoSatisfeita = avaliarCondicao(valorCampo, valorCondicao, operador);

            // A lógica de cada condição se aplica à combinação com a condição seguinte
            if (i == 0) {
                resultado = condicaoSatisfeita;
            } else if (logicaAtual.equalsIgnoreCase("AND")) {
                resultado = resultado && condicaoSatisfeita;
            } else if (logicaAtual.equalsIgnoreCase("OR")) {
                resultado = resultado || condicaoSatisfeita;
            }

            logicaAtual = logica;
        }

        return resultado;
    }

    /**
     * A missing field gives false, even for !=. = and != compare text exactly, so 10.0 differs
     * from "10". The other operators parse both sides as double and throw NumberFormatException on
     * non-numeric text. An unknown operator gives false.
     */
    private static boolean avaliarCondicao(Object valorCampo, String valorCondicao, String operador) {
        if (valorCampo == null)
            return false;

        switch (operador) {
            case "=":
                return valorCampo.toString().equals(valorCondicao);
            case "!=":
                return !valorCampo.toString().equals(valorCondicao);
            case ">":
                return Double.parseDouble(valorCampo.toString()) > Double.parseDouble(valorCondicao);
            case "<":
                return Double.parseDouble(valorCampo.toString()) < Double.parseDouble(valorCondicao);
            case ">=":
                return Double.parseDouble(valorCampo.toString()) >= Double.parseDouble(valorCondicao);
            case "<=":
                return Double.parseDouble(valorCampo.toString()) <= Double.parseDouble(valorCondicao);
            default:
                return false;
        }
    }
}
