/*
 * Builds SQL Server statements as plain strings from the pipe-split fields of an exported record.
 * The selects look up an order or item by id, and the inserts and updates write APL_PEDIDOS and
 * APL_PEDIDOSITENS. Values are inlined: numero checks that a field parses as a number and texto
 * quotes text. The item price passes through calculoValorUnitario, which applies a percent
 * discount or surcharge and truncates to six decimals. Select_Insert_Update_OM hands the select
 * and insert pair to the database for each record.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.OM;

import java.math.BigDecimal;

public class Sql_OM {

    /**
     * Needs at least 38 fields with numeric text wherever numero is used; any parse failure throws
     * before SQL is returned, and SET DATEFORMAT ymd makes the server read the quoted date texts
     * as year-month-day.
     */
    public String sqlInsertTabelaPedido(String[] campos) {
        // TOTAL excludes VALORST. For example, field 32 = 110.50 and field 35 = 10.50 give 100.00,
        // subtracted as decimals, so no binary rounding digits are written.
        BigDecimal valorTotal = new BigDecimal(campos[32].trim()).subtract(new BigDecimal(campos[35].trim()));
        // Type 3 takes the representative from field 27, and any other type takes it from field
        // 10, in the insert and in the update.
        boolean isPedidoFeitoNaLoja = campos[30].equals("3");
        // Drops the first character of field 9, so A5 becomes 5; an empty field throws
        // StringIndexOutOfBoundsException.
        String listaPreco = campos[9].substring(1);

        String sql = "SET DATEFORMAT ymd "
                + "INSERT INTO [APL_PEDIDOS] ([APL_PEDIDO_ID], [EMPRESA], [NUMERO], [APL_CLIENTE_ID], [APL_CONDPAG_ID], "
                + "[CNPJ], [TOTAL], [DTENTREGA], [OBS], [APL_REPRESENTANTE_ID], [APL_LISTAPRECO_ID], [GERADO], [DATAINCLUSAO], "
                + "[APL_FORMAPAG_ID], [VALORST] )"
                + "VALUES ( "
                + numero(campos[1]) + ", " //APL_PEDIDO_ID
                + "1" + ", "
                + numero(campos[2]) + ", " //NUMERO
                + numero(campos[7]) + ", " //APL_CLIENTE_ID
                + numero(campos[4]) + ", " //APL_CONDPAG_ID
                + texto(campos[8]) + ", " //CNPJ
                + valorTotal + ", " //TOTAL
                + texto(campos[26]) + ", " //DTENTREGA
                + texto(campos[37]) + ", ";  // OBS

        if (isPedidoFeitoNaLoja) {
            sql += numero(campos[27]) + ", "; // APL_REPRESENTANTE_ID
        } else {
            sql += numero(campos[10]) + ", "; // APL_REPRESENTANTE_ID
        }

        // GERADO is written as null on every insert.
        sql += " " + texto(listaPreco) + ", " //APL_LISTAPRECO_ID
                + "null, " //GERADO
                + texto(campos[15]) + ", " //DATAINCLUSAO
                + numero(campos[3]) + ", " // APL_FORMAPAG_ID
                + numero(campos[35]) + " ) "; // VALORST

        return sql;
    }

    public String sqlInsertTabelaItemPedido(String[] campos) {
        // PRECO is the adjusted price text, inlined without quotes.
        String valorUnitario = calculoValorUnitario(campos);

        String sql = "INSERT INTO [APL_PEDIDOSITENS] ([APL_PEDIDOITEM_ID], [APL_PEDIDO_ID], [APL_PRODUTO_ID], [QTDE], [PRECO], "
                + "[VALORST], [GERADO], [VALORIPI] ) "
                + "VALUES ( "
                + numero(campos[1]) + ", " // APL_PEDIDOITEM_ID
                + numero(campos[10]) + ", " // APL_PEDIDO_ID
                + texto(campos[2]) + ", " // APL_PRODUTO_ID
                + numero(campos[9]) + ", " // QTDE
                + valorUnitario + ", " // PRECO
                + numero(campos[13]) + ", " // VALORST
                + "null, " // GERADO
                + numero(campos[12]) + ") "; // VALORIPI
        return sql;
    }

    /**
     * Mirrors sqlInsertTabelaPedido but keys on field 1 and leaves APL_PEDIDO_ID itself unchanged.
     */
    public String sqlUpdateTabelaPedido(String[] campos) {
        BigDecimal valorTotal = new BigDecimal(campos[32].trim()).subtract(new BigDecimal(campos[35].trim()));
        String listaPreco = campos[9].substring(1);

        String sql = "SET DATEFORMAT ymd "
                + "UPDATE [APL_PEDIDOS] SET [EMPRESA] = 1, "
                + "[NUMERO] = " + numero(campos[2]) + ", "
                + "[APL_CLIENTE_ID] = " + numero(campos[7]) + ", "
                + "[APL_CONDPAG_ID] = " + numero(campos[4]) + ", "
                + "[CNPJ] = " + texto(campos[8]) + ", "
                + "[TOTAL] = " + valorTotal + ", "
                + "[DTENTREGA] = " + texto(campos[26]) + ", "
                + "[OBS] = " + texto(campos[37]) + ", "
                + "[APL_REPRESENTANTE_ID] = " + numero(campos[30].equals("3") ? campos[27] : campos[10]) + ", "
                + "[APL_LISTAPRECO_ID] = " + texto(listaPreco) + ", "
                + "[GERADO] = NULL, "
                + "[DATAINCLUSAO] = " + texto(campos[15]) + ", "
                + "[APL_FORMAPAG_ID] = " + numero(campos[3]) + ", "
                + "[VALORST] = " + numero(campos[35]) + " "

                + "WHERE [APL_PEDIDO_ID] = " + numero(campos[1]);

        return sql;
    }

    /**
     * Matches only on the item id in field 1, while the select also requires the order id from
     * field 10.
     */
    public String sqlUpdateTabelaItemPedido(String[] campos) {
        String valorUnitario = calculoValorUnitario(campos);

        String sql = " UPDATE [APL_PEDIDOSITENS] SET "
                + "[APL_PRODUTO_ID] = " + texto(campos[2]) + ", "
                + "[QTDE] = " + numero(campos[9]) + ", "
                + "[PRECO] = " + valorUnitario + ", "
                + "[VALORST] = " + numero(campos[13]) + ", "
                + "[GERADO] = null, "
                + "[VALORIPI] = " + numero(campos[12]) + " "
                + "WHERE [APL_PEDIDOITEM_ID] = " + numero(campos[1]);

        return sql;
    }

    public String sqlSelectTabelaPedido(String[] campos) {
        // RTRIM on the column compares its trimmed value with the unquoted number, so a field 1 of
        // " 42 " gives = 42.
        String sql = "SELECT * FROM APL_PEDIDOS WHERE RTRIM([APL_PEDIDO_ID]) = " + numero(campos[1]);
        return sql;
    }

    public String sqlSelectTabelaItemPedido(String[] campos) {
        String sql = "SELECT * FROM APL_PEDIDOSITENS WHERE "
                + "RTRIM([APL_PEDIDOITEM_ID]) = " + numero(campos[1]) + " AND RTRIM([APL_PEDIDO_ID]) = " + numero(campos[10]);
        return sql;
    }

    /**
     * Doubling each single quote keeps a value such as it's inside the literal as 'it''s'.
     */
    private String texto(String valor) {
        return "'" + valor.replace("'", "''") + "'";
    }

    /**
     * The BigDecimal is built only to reject non-numeric text with NumberFormatException; the
     * trimmed text itself is returned, so 010 stays 010.
     */
    private String numero(String valor) {
        String valorNumerico = valor.trim();
        new BigDecimal(valorNumerico);
        return valorNumerico;
    }

    /**
     * Field 7 is the unit price, field 4 a discount percent and field 5 a surcharge percent, read
     * only when field 4 is zero; these are parsed untrimmed, so surrounding spaces throw
     * NumberFormatException. Price 10 with discount 15 gives 10 - 1.50 = 8.50; with 0 and
     * surcharge 20 it gives 10 + 2.0 = 12.0.
     */
    private String calculoValorUnitario(String[] campos) {
        BigDecimal valorUnitario, percDescAcres, valorDescAcres = null;
        valorUnitario = new BigDecimal(campos[7]);
        percDescAcres = new BigDecimal(campos[4]);

        // Any zero, 0.00 included, skips to the surcharge of field 5.
        if (percDescAcres.signum() != 0){
            // Dividing by 100 always terminates, so divide without a MathContext cannot throw
            // here.
            percDescAcres = percDescAcres.divide(new BigDecimal(100));
            valorDescAcres = valorUnitario.multiply(percDescAcres);
            valorUnitario = valorUnitario.subtract(valorDescAcres);
        } else {
            percDescAcres = new BigDecimal(campos[5]);

            if (percDescAcres.signum() != 0) {
                percDescAcres = percDescAcres.divide(new BigDecimal(100));
                valorDescAcres = valorUnitario.multiply(percDescAcres);
                valorUnitario = valorUnitario.add(valorDescAcres);
            }
        }

        // Trunca o valor em no máximo seis casas decimais
        String valorUnitarioTexto = "";
        int casas = 0;
        valorUnitarioTexto = String.valueOf(valorUnitario);
        valorUnitarioTexto = valorUnitarioTexto.replace(",", ".");
        // Cut point is six digits past the dot: in 3.33333333 the dot is at 1, so casas = 8 and
        // the text becomes 3.333333 with no rounding; without a dot casas is 6, but the contains
        // check leaves the text whole.
        casas = valorUnitarioTexto.indexOf(".") + 7;
        if (valorUnitarioTexto.contains(".") && valorUnitarioTexto.length() > casas) {
            valorUnitarioTexto = valorUnitarioTexto.substring(0, casas);
        }

        return valorUnitarioTexto;
    }

}
