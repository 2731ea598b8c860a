/*
 * Evaluates a calculated column spec for one MongoDB document and appends the result to the shared
 * line buffer. Every {…} token in nomeColuna is collected in order, paired as operator then
 * operand, and applied to the numeric field named by the text before '%'. For example
 * "preco%{*}{2}{+}{1}" with preco = 10 yields the tokens *, 2, +, 1 and appends "21".
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.operacoes;

import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.OperacaoCalculoMongoDB;
import br.com.fennofen.sincronizador.infraestrutura.exception.ExceptionTratada;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculoMongoDB extends GerenciadorOperacoesMongoDB {



    @Override
    public void executar() throws Exception {
        List<String> valores = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\{([^}]+)\\}");
        Matcher matcher = pattern.matcher(nomeColuna);


        while (matcher.find()) {
            valores.add(matcher.group(1));
        }

        List<OperacaoCalculoMongoDB> operacoes = new ArrayList<>();

        // Cada operação é formada por um par de valores: [operador, valor]
        for (int i = 0; i < valores.size(); i += 2) {
            // An odd token count, such as {*}{2}{+}, leaves an operator without an operand and
            // aborts the whole column.
            if (i + 1 >= valores.size()) {
                throw new Exception("Expressão mal formada");
            }

            String operador = valores.get(i);
            String valor = valores.get(i + 1);



            OperacaoCalculoMongoDB operacaoCalculoMongoDB = new OperacaoCalculoMongoDB();
            operacaoCalculoMongoDB.setOperador(operador);
            operacaoCalculoMongoDB.setValor(valor);
            operacoes.add(operacaoCalculoMongoDB);
        }

        // nomeColuna must contain '%' here; without it indexOf returns -1 and substring throws.
        Object valor = document.get(obterNomeColunaCalculoFormatada(nomeColuna));

        // Besides throwing when the field is absent or null, this trims the shared nomeColuna to
        // the part before '%'.
        validarExistenciaColuna();

        if (valor instanceof Number){
            double valorToDouble = ((Number) valor).doubleValue();

            OperacaoCalculoMongoDB operacoesMath = new OperacaoCalculoMongoDB();
            linha.append(operacoesMath.realizarOperacao(valorToDouble, operacoes));
        }else {
            throw new ExceptionTratada("Valor da coluna não é um número");
        }



    }

}
