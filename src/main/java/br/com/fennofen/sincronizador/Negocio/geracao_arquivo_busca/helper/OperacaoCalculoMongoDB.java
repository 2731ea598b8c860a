/*
 * Holds one operator and operand pair of a column calculation and also applies a list of such
 * pairs to a starting number. realizarOperacao reads no fields of its own instance, so
 * CalculoMongoDB calls it on a blank object.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class OperacaoCalculoMongoDB {
    private String operador; // Operador da operação matemática
    private String valor;    // Valor da operação matemática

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


    /**
     * Steps run strictly left to right with no precedence: 10 with +2 then *3 gives (10+2)*3 = 36,
     * not 16.
     */
    public String realizarOperacao(double coluna, List<OperacaoCalculoMongoDB> operacoes) throws Exception {
        double resultado = coluna;

        for (OperacaoCalculoMongoDB operacao : operacoes) {
            String operador = operacao.getOperador();
            double valor;

            try {
                // The operand is parsed before the operator is checked, so a bad operand is
                // reported even when the operator is also invalid; Double.parseDouble also accepts
                // text like "NaN".
                valor = Double.parseDouble(operacao.getValor());
            } catch (NumberFormatException e) {
                throw new Exception("Valor inválido para o operador '" + operador + "'");
            }

            switch (operador) {
                case "+":
                    resultado += valor;
                    break;
                case "-":
                    resultado -= valor;
                    break;
                case "*":
                    resultado *= valor;
                    break;
                case "/":
                    // Zero and negative zero are both rejected, since -0.0 != 0 is false.
                    if (valor != 0) {
                        resultado /= valor;
                    } else {
                        throw new Exception("Não é possível realizar divisão por '0'.'" + operador + "'");
                    }
                    break;
                default:
                    throw new Exception("Operador inválido '" + operador + "'");
            }
        }

        // Formata o resultado para até duas casas decimais
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // "#.##" rounds half-even and drops trailing zeros: 3.14159 gives "3.14", 4.0 gives "4".
        // The decimal separator is always a dot, whatever the default locale.
        return df.format(resultado);
    }
}
