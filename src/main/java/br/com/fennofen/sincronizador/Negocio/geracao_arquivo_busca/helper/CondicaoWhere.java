/*
 * Turns one column, operator and value condition into a MongoDB filter and appends it to the
 * caller's list. The value is first converted by parseValue, then the operator text selects the
 * matching Filters comparison.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper;

import com.mongodb.client.model.Filters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bson.conversions.Bson;

public class CondicaoWhere {
    private String coluna;
    private String condicao;
    private String valor;

    public String getColuna() {
        return coluna;
    }

    public String getCondicao() {
        return condicao;
    }

    public String getValor() {
        return valor;
    }

    /**
     * Mutates and returns the same filtros list, so several conditions can be gathered into one
     * list; the checks run before any conversion, and an empty valor is allowed.
     */
    public static List<Bson> obterCondicaoWhere(CondicaoWhere where, List<Bson> filtros) {
        if (where.getColuna() == null || where.getColuna().isEmpty()) {
            throw new IllegalArgumentException("coluna não pode ser nulo ou vazio.");
        }

        if (where.getCondicao() == null || where.getCondicao().isEmpty()) {
            throw new IllegalArgumentException("condicao não pode ser nulo ou vazio.");
        }

        if (where.getValor() == null) {
            throw new IllegalArgumentException("valor não pode ser nulo.");
        }
        Object parsedValue = parseValue(where); // Converter o valor com base na coluna


        // Adicionar a condição com base no operador
        switch (where.getCondicao()) {
            case "=":
                filtros.add(Filters.eq(where.getColuna(), parsedValue));
                break;
            case "!=":
                filtros.add(Filters.ne(where.getColuna(), parsedValue));
                break;
            case ">=":
                filtros.add(Filters.gte(where.getColuna(), parsedValue));
                break;
            case "<=":
                filtros.add(Filters.lte(where.getColuna(), parsedValue));
                break;
            case ">":
                filtros.add(Filters.gt(where.getColuna(), parsedValue));
                break;
            case "<":
                filtros.add(Filters.lt(where.getColuna(), parsedValue));
                break;
            default:
                // Reached after parseValue, so an unknown operator with a bad date reports the
                // date error first; filtros stays unchanged either way.
                throw new IllegalArgumentException("condicao desconhecida: " + where.getCondicao());
        }

        return filtros;
    }

    /**
     * Only DataCadastro becomes a Date and only "true" or "false" in any case become a Boolean;
     * everything else, numeric text included, stays a String, so "5" is compared as a string.
     */
    public static Object parseValue(CondicaoWhere condicao) {
        // Verificar o nome da coluna e converter adequadamente
        if (condicao.getColuna().equals("DataCadastro")) {
            return parseDate(condicao.getValor());
        } else if (condicao.getValor().equalsIgnoreCase("true") || condicao.getValor().equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(condicao.getValor());
        } else if (condicao.getColuna().equals("codigo")) {
            return condicao.getValor();
        }
        return condicao.getValor();
    }

    public static Date parseDate(String dateString) {
        try {
            // Expects a timestamp with milliseconds and a zone offset such as "Z" or "-03:00"; a
            // new formatter is built on each call, so no SimpleDateFormat instance is shared.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(dateString);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Data inválida: " + dateString, e);
        }
    }


}
