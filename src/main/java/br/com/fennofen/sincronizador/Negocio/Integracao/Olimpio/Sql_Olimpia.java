/*
 * Builds the SQL Server statement text (GETDATE, LEFT and CONVERT) that writes customers,
 * neighbourhoods, orders and order items into the ENTIDADES, BAIRROS, SAIDAS and SAIDAS_PRODUTOS
 * tables, and that reads back rows and IDs from them. Most methods take a positional String array
 * and read fixed indexes, and the same index can hold a different field from one method to the
 * next. For example, element 6 is the seller in the customer methods but the company in
 * sqlInserirPedido. No state is kept between calls: each method returns a new string for the
 * caller to run. Values are embedded as quoted literals after passing through literal, except the
 * order observation, which is cleaned separately.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.Olimpio;

public class Sql_Olimpia {
    /**
     * Doubles every single quote so the value stays inside its surrounding quotes, turning a'b
     * into a''b. A null input returns null, and string concatenation then turns it into the text
     * null between quotes, not SQL NULL.
     */
    private static String literal(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Reads indexes 1, 2, 6, 8, 10 to 12, 14 to 17, 21 to 25 and 28, so the array needs at least
     * 29 elements or ArrayIndexOutOfBoundsException is thrown. The row is chosen by ID from
     * element 1, the same key sqlSelectCliente uses.
     */
    public String sqlAtualizarCliente(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" UPDATE ENTIDADES ");
        mStringBuilder.append(" SET ");
        // LEFT cuts the value on the server to the column width, so a 25-character document keeps
        // its first 20. It applies to the parsed literal, so a doubled quote counts as one
        // character.
        mStringBuilder.append(" CPF_CNPJ = LEFT('" + literal(campos[2]) + "', 20), ");
        // ID columns are sent as quoted text without LEFT, so any conversion to the column's type
        // happens on the server.
        mStringBuilder.append(" ID_CIDADE = '" + literal(campos[8]) + "', ");
        mStringBuilder.append(" RAZAO_SOCIAL = LEFT('" + literal(campos[10]) + "', 255), ");
        mStringBuilder.append(" NOME_FANTASIA = LEFT('" + literal(campos[11]) + "', 255), ");
        mStringBuilder.append(" TIPO_PESSOA = '" + literal(campos[12]) + "', ");
        mStringBuilder.append(" RG_INSC_ESTADUAL = LEFT('" + literal(campos[14]) + "', 20), ");
        mStringBuilder.append(" TELEFONE_1 = LEFT('" + literal(campos[15]) + "', 15), ");
        mStringBuilder.append(" TELEFONE_2 = LEFT('" + literal(campos[16]) + "', 15), ");
        mStringBuilder.append(" EMAIL = LEFT('" + literal(campos[17]) + "', 255), ");
        mStringBuilder.append(" ENDERECO = LEFT('" + literal(campos[21]) + "', 255), ");
        mStringBuilder.append(" ID_BAIRRO = '" + literal(campos[22]) + "', ");
        mStringBuilder.append(" CEP = LEFT('" + literal(campos[23]) + "', 15), ");
        mStringBuilder.append(" UF_ESTADO = LEFT('" + literal(campos[24]) + "', 2), ");
        mStringBuilder.append(" OBSERVACAO = LEFT('" + literal(campos[25]) + "', 1000), ");
        mStringBuilder.append(" NUMERO = LEFT('" + literal(campos[28]) + "', 50), ");
        // This is the last SET item, so it has no trailing comma, and any column added after it
        // needs one.
        mStringBuilder.append(" ID_VENDEDOR = '" + literal(campos[6]) + "' ");
        mStringBuilder.append(" WHERE ");
        // Without this WHERE every row in ENTIDADES would be overwritten.
        mStringBuilder.append(" ID = '" + literal(campos[1]) + "' ");
        return mStringBuilder.toString();
    }

    /**
     * Uses the same field indexes as sqlAtualizarCliente, plus two fixed flags and the server
     * date. The VALUES list must match the column list position by position.
     */
    public String sqlInserirCliente(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" INSERT INTO ENTIDADES ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" CPF_CNPJ, ");
        mStringBuilder.append(" ID_CIDADE, ");
        mStringBuilder.append(" RAZAO_SOCIAL, ");
        mStringBuilder.append(" NOME_FANTASIA, ");
        mStringBuilder.append(" TIPO_PESSOA, ");
        mStringBuilder.append(" RG_INSC_ESTADUAL, ");
        mStringBuilder.append(" TELEFONE_1, ");
        mStringBuilder.append(" TELEFONE_2, ");
        mStringBuilder.append(" EMAIL, ");
        mStringBuilder.append(" ENDERECO, ");
        mStringBuilder.append(" ID_BAIRRO,");
        mStringBuilder.append(" CEP, ");
        mStringBuilder.append(" UF_ESTADO, ");
        mStringBuilder.append(" OBSERVACAO, ");
        mStringBuilder.append(" FG_CLIENTE_ATIVO, ");
        mStringBuilder.append(" FG_CLIENTE, ");
        mStringBuilder.append(" NUMERO, ");
        mStringBuilder.append(" ID_VENDEDOR, ");
        mStringBuilder.append(" DT_CADASTRO ");
        mStringBuilder.append(" ) ");
        mStringBuilder.append(" VALUES ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" LEFT('" + literal(campos[2]) + "', 20), ");   // CPFCNPJ
        mStringBuilder.append(" '" + literal(campos[8]) + "', ");  // ID CIDADE
        mStringBuilder.append(" LEFT('" + literal(campos[10]) + "', 255), ");   // RAZAO SOCIAL
        mStringBuilder.append(" LEFT('" + literal(campos[11]) + "', 255), ");   // NOME FANTASIA
        mStringBuilder.append(" '" + literal(campos[12]) + "', ");  // TIPO PESSOA
        mStringBuilder.append(" LEFT('" + literal(campos[14]) + "', 20), ");   // RG INSC ESTADUAL
        mStringBuilder.append(" LEFT('" + literal(campos[15]) + "', 15), ");   // TELEFONE 1
        mStringBuilder.append(" LEFT('" + literal(campos[16]) + "', 15), ");   // TELEFONE 2
        mStringBuilder.append(" LEFT('" + literal(campos[17]) + "', 255), ");   // EMAIL
        mStringBuilder.append(" LEFT('" + literal(campos[21]) + "', 255), ");   // ENDERECO
        mStringBuilder.append(" '" + literal(campos[22]) + "', "); // ID BAIRRO
        mStringBuilder.append(" LEFT('" + literal(campos[23]) + "', 15), "); // CEP
        mStringBuilder.append(" LEFT('" + literal(campos[24]) + "', 2), "); // UF ESTADO
        mStringBuilder.append(" LEFT('" + literal(campos[25]) + "', 1000), "); // OBSERVACAO
        // Every new entity is written as an active customer, whatever the input says.
        mStringBuilder.append(" 'S', "); // FG CLIENTE ATIVO
        mStringBuilder.append(" 'S', "); // FG CLIENTE
        mStringBuilder.append(" LEFT('" + literal(campos[28]) + "', 50), "); // NUMERO
        mStringBuilder.append(" '" + literal(campos[6]) + "', ");    // ID VENDEDOR
        // The registration date comes from the database server's clock, not from the machine
        // building the string.
        mStringBuilder.append(" GETDATE() ");               // DATA ATUAL
        mStringBuilder.append(" ) ");
        return mStringBuilder.toString();
    }

    /**
     * The description comes from element 22 and the city from element 8, the same indexes that the
     * customer methods write into ID_BAIRRO and ID_CIDADE. The description is stored exactly as
     * given, without trimming.
     */
    public String sqlInserirBairro(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" INSERT INTO BAIRROS ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" DESCRICAO, ");
        mStringBuilder.append(" ID_CIDADE ");
        mStringBuilder.append(" ) ");
        mStringBuilder.append(" VALUES ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" '" + literal(campos[22]) + "', ");    // DESCRICAO
        mStringBuilder.append(" '" + literal(campos[8]) + "' ");    // ID CIDADE
        mStringBuilder.append(" ) ");
        return mStringBuilder.toString();
    }

    /**
     * Order header for SAIDAS. Indexes up to 44 are read, so the array needs at least 45 elements.
     * Elements 16 and 17 go through Double.parseDouble, which throws NumberFormatException on text
     * that is not a number and NullPointerException on null.
     */
    public String sqlInserirPedido(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" INSERT INTO SAIDAS ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" ID_EMPRESA, ");
        mStringBuilder.append(" ID_ENTIDADE, ");
        mStringBuilder.append(" ID_OPERACAO, ");
        mStringBuilder.append(" ID_VENDEDOR, ");
        mStringBuilder.append(" ID_CLASSI_VENDA, ");
        mStringBuilder.append(" DATA_CADASTRO, ");
        mStringBuilder.append(" DATA_VENDA, ");
        mStringBuilder.append(" SITUACAO_VENDA, ");
        mStringBuilder.append(" ORDEM_COMPRA, ");
        mStringBuilder.append(" DATA_PREVISAO_ENTREGA, ");
        mStringBuilder.append(" NUM_SEQUENCIAL, ");
        mStringBuilder.append(" VALOR_FRETE, ");
        mStringBuilder.append(" SOMAR_FRETE, ");
        mStringBuilder.append(" TIPO_FRETE, ");
        mStringBuilder.append(" ID_TRANSPORTADORA, ");
        mStringBuilder.append(" FG_USAR_END_CLIENTE, ");
        mStringBuilder.append(" FG_CONTRIBUINTE, ");
        mStringBuilder.append(" FG_REVENDA, ");
        mStringBuilder.append(" FG_CONSUMIDORFINAL, ");
        mStringBuilder.append(" FG_ORGAOPUBLICO, ");
        mStringBuilder.append(" ID_COND_PGTO, ");
        mStringBuilder.append(" VALOR_TOTAL, ");
        mStringBuilder.append(" VALOR_PRODUTOS, ");
        mStringBuilder.append(" VALOR_ACRESCIMOS_PROD, ");
        mStringBuilder.append(" PERC_ACRESCIMOS, ");
        mStringBuilder.append(" VALOR_DESCONTO_PROD, ");
        mStringBuilder.append(" PERC_DESCONTO, ");
        mStringBuilder.append(" VALOR_DESCONTO, ");
        mStringBuilder.append(" VALOR_ACRESCIMOS, ");
        mStringBuilder.append(" SOMAR_ST, ");
        mStringBuilder.append(" FG_CANCELADO, ");
        mStringBuilder.append(" TOTAIS_ALTERADOS, ");
        mStringBuilder.append(" ID_TABELA_VENDA, ");
        mStringBuilder.append(" ID_OPERADOR_VENDA, ");
        mStringBuilder.append(" FG_DESCONTO_VALOR, ");
        mStringBuilder.append(" FG_ACRESCIMOS_VALOR, ");
        mStringBuilder.append(" OBSERVACAO, ");
        mStringBuilder.append(" ID_PEDIDO_EXTERNO, ");
        mStringBuilder.append(" ID_ORIGEM_SAIDA ");
        mStringBuilder.append(" ) ");
        mStringBuilder.append(" VALUES ");
        mStringBuilder.append(" ( ");
        // An empty element 6 makes ID_EMPRESA 1. Any other value is inserted as given, and it is
        // embedded twice, once for the test and once as the result.
        mStringBuilder.append(" CASE WHEN '" + literal(campos[6]) + "' = '' THEN 1 ELSE '" + literal(campos[6]) + "' END, ");
        mStringBuilder.append(" '" + literal(campos[7]) + "', ");
        mStringBuilder.append(" '" + literal(campos[25]) + "', ");
        mStringBuilder.append(" '" + literal(campos[10]) + "', ");
        mStringBuilder.append(" '" + literal(campos[0]) + "', ");
        // DATA_CADASTRO uses the server time. DATA_VENDA parses element 15 with CONVERT style 111,
        // which reads year/month/day separated by slashes.
        mStringBuilder.append(" CURRENT_TIMESTAMP, ");
        mStringBuilder.append(" CONVERT( DateTime, '" + literal(campos[15]) + "', 111), ");
        mStringBuilder.append(" 0, ");
        mStringBuilder.append(" '" + literal(campos[14]) + "', ");
        // The emptiness test uses a trimmed copy, so a blank or whitespace-only element 26 gives
        // NULL. Otherwise the untrimmed text is converted with style 111. A null element 26 throws
        // NullPointerException at trim.
        mStringBuilder.append(" CASE WHEN '" + literal(campos[26].trim()) + "' = '' THEN NULL ELSE CONVERT( DateTime, '" + literal(campos[26]) + "', 111) END, ");
        // Element 2 becomes NUM_SEQUENCIAL, the same index that sqlSelectPedido and
        // sqlSelectIdSaidas use to find the order again.
        mStringBuilder.append(" '" + literal(campos[2]) + "', ");
        mStringBuilder.append(" '" + literal(campos[31]) + "', ");
        mStringBuilder.append(" 'S', ");
        mStringBuilder.append(" '" + literal(campos[33]) + "', ");
        // An empty element 44 stores NULL as the carrier; any other value is quoted as given.
        mStringBuilder.append(" CASE WHEN '" + literal(campos[44]) + "' = '' THEN NULL ELSE '" + literal(campos[44]) + "' END, ");
        // These five fixed 'N' values fill FG_USAR_END_CLIENTE through FG_ORGAOPUBLICO, in column
        // order.
        mStringBuilder.append(" 'N', ");
        mStringBuilder.append(" 'N', ");
        mStringBuilder.append(" 'N', ");
        mStringBuilder.append(" 'N', ");
        mStringBuilder.append(" 'N', ");
        // Element 4 becomes ID_COND_PGTO and element 32 becomes VALOR_TOTAL.
        mStringBuilder.append(" '" + literal(campos[4]) + "', ");
        mStringBuilder.append(" '" + literal(campos[32]) + "', ");
        mStringBuilder.append(" '" + literal(campos[16]) + "', ");            // VALOR PRODUTOS
        // Element 16 above a positive element 17 records the difference as a surcharge, and the
        // percentage is a fraction of element 17. For example, 110 against 100 gives a value of
        // 10.0 and a percentage of 0.1. Equal values, or element 17 at zero or below, write '0'
        // for both.
        if (Double.parseDouble(campos[16]) > Double.parseDouble(campos[17]) && Double.parseDouble(campos[17]) > 0) {
            double valorAcrescimo = Double.parseDouble(campos[16]) - Double.parseDouble(campos[17]);
            double percAcrescimo = ((Double.parseDouble(campos[16]) - Double.parseDouble(campos[17])) / Double.parseDouble(campos[17]));
            // These doubles are formatted by Double.toString, so whole amounts appear as 10.0, and
            // very small or very large ones appear in exponent form such as 1.0E-4, inside quotes.
            mStringBuilder.append(" '" + valorAcrescimo + "', ");    // VALOR ACRESCIMOS PROD
            mStringBuilder.append(" '" + percAcrescimo + "', ");        // PERC ACRESCIMOS
        } else {
            mStringBuilder.append(" '0', ");    // VALOR ACRESCIMOS PROD
            mStringBuilder.append(" '0', ");        // PERC ACRESCIMOS
        }
        // This is the mirror case, where element 16 is below element 17 and element 16 is
        // positive. At most one of the two branches can produce nonzero values, since element 16
        // cannot be both above and below element 17.
        if (Double.parseDouble(campos[16]) < Double.parseDouble(campos[17]) && Double.parseDouble(campos[16]) > 0) {
            double valorDesconto = Double.parseDouble(campos[17]) - Double.parseDouble(campos[16]);
            // The divisor is element 17 here too. For example, 90 against 100 gives a discount of
            // 10.0 and a percentage of 0.1.
            double percDesconto = (Double.parseDouble(campos[17]) - Double.parseDouble(campos[16])) / Double.parseDouble(campos[17]);
            mStringBuilder.append(" '" + valorDesconto + "', ");    // VALOR DESCONTO PROD
            mStringBuilder.append(" '" + percDesconto + "', ");        // PERC DESCONTO
        } else {
            mStringBuilder.append(" '0', ");     // VALOR DESCONTO PROD
            mStringBuilder.append(" '0', ");        // PERC DESCONTO
        }
        // Header-level discount and surcharge are always zero, so any adjustment appears only in
        // the product-level columns above.
        mStringBuilder.append(" '0', ");    //VALOR DESCONTO
        mStringBuilder.append(" '0', ");    //VALOR ACRESCIMOS
        mStringBuilder.append(" 'S', ");    //SOMAR ST
        mStringBuilder.append(" 'N', ");    //FG CANCELADO
        mStringBuilder.append(" 'N', ");    //TOTAIS ALTERADOS
        // Element 9 fills ID_TABELA_VENDA and element 24 fills ID_OPERADOR_VENDA.
        mStringBuilder.append(" '" + literal(campos[9]) + "', "); //TABELA DE VENDAS
        mStringBuilder.append(" '" + literal(campos[24]) + "', "); //ID OPERADOR
        mStringBuilder.append(" 'S', ");    // FG DESCONTO VALOR
        mStringBuilder.append(" 'S', ");    // FG ACRESCIMOS VALOR
        // This value does not pass through literal. Single quotes are removed rather than doubled,
        // and each line feed becomes a space, because replaceAll takes a regex in which "\\n"
        // matches a newline; carriage returns are kept. A null element 21 throws
        // NullPointerException.
        mStringBuilder.append(" '" + campos[21].replaceAll("'", "").replaceAll("\\n", " ") + "', ");    // OBSERVACAO
        mStringBuilder.append(" '" + literal(campos[1]) + "', ");  // IDPEDIDOEXTERNO
        // Element 23 is stored as ID_ORIGEM_SAIDA. sqlSelectOrigemSaida returns an ORIGEM_SAIDA.ID
        // for a given description.
        mStringBuilder.append(" '" + literal(campos[23]) + "' ");    // IDORIGEMSAIDA
        mStringBuilder.append(" ) ");
        return mStringBuilder.toString();
    }

    /**
     * Item row for SAIDAS_PRODUTOS. Element 30 is ID_SAIDA, element 23 is NUM_ITEM, element 1 is
     * ORDEM, element 9 is the quantity and element 8 is the unit value. Indexes up to 30 are read.
     */
    public String sqlInserirItemPedido(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        // Both totals multiply the quantity in element 9: the gross total by element 7 and the net
        // total by element 8. For example, a quantity of 3 with 12.5 and 10 gives a gross of 37.5
        // and a net of 30.0. Non-numeric text throws NumberFormatException.
        double valorBruto = Double.parseDouble(campos[9]) * Double.parseDouble(campos[7]),
                valorLiquido = (Double.parseDouble(campos[9]) * Double.parseDouble(campos[8]));  // CALCULO DE ACORDO COM A QUANTIDADE

        double percDesconto = campos[4].isEmpty() ? 0D : Double.parseDouble(campos[4]),
                percAcrescimo = campos[5].isEmpty() ? 0D : Double.parseDouble(campos[5]);

        mStringBuilder.append(" INSERT INTO SAIDAS_PRODUTOS ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" ID_SAIDA, ");
        mStringBuilder.append(" NUM_ITEM, ");
        mStringBuilder.append(" ORDEM, ");
        mStringBuilder.append(" QUANTIDADE, ");
        mStringBuilder.append(" VALOR_UNITARIO, ");
        mStringBuilder.append(" TOTAL_BRUTO, ");
        mStringBuilder.append(" TOTAL_LIQUIDO, ");
        mStringBuilder.append(" VALOR_UNIT_TABELA, ");
        mStringBuilder.append(" SIGLA_UNIDADE, ");
        mStringBuilder.append(" FG_CANCELADO, ");
        mStringBuilder.append(" FG_DESCONTO_VALOR, ");
        mStringBuilder.append(" FG_ACRESCIMO_VALOR, ");
        mStringBuilder.append(" ID_MOVIMENTO_ESTOQUE, ");
        mStringBuilder.append(" ALTURA, ");
        mStringBuilder.append(" LARGURA, ");
        mStringBuilder.append(" AREA, ");
        mStringBuilder.append(" FG_SOLICITA_MEDIDAS, ");
        mStringBuilder.append(" FG_METRO_LINEAR, ");
        mStringBuilder.append(" ID_PRODUTO, ");
        mStringBuilder.append(" CFOP, ");
        mStringBuilder.append(" ID_REGRA_FISCAL ");
        mStringBuilder.append(" ) ");
        mStringBuilder.append(" VALUES ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" '" + literal(campos[30]) + "', ");
        mStringBuilder.append(" '" + literal(campos[23]) + "', ");
        mStringBuilder.append(" '" + literal(campos[1]) + "', ");
        mStringBuilder.append(" '" + literal(campos[9]) + "', ");
        mStringBuilder.append(" '" + literal(campos[8]) + "', "); // VALOR UNITARIO
        // The totals are the computed doubles, formatted by Double.toString and quoted like the
        // other values.
        mStringBuilder.append(" '" + valorBruto + "', ");
        mStringBuilder.append(" '" + valorLiquido + "', ");
        // Element 29 is the table unit price and element 0 is the unit abbreviation.
        // sqlSelectUNProduto reads SIGLA_UNIDADE for the product in element 2.
        mStringBuilder.append(" '" + literal(campos[29]) + "', ");
        mStringBuilder.append(" '" + literal(campos[0]) + "', ");
        mStringBuilder.append(" 'N', ");
        mStringBuilder.append(" 'S', ");
        mStringBuilder.append(" 'S', ");
        // No stock movement is linked. Height, width and area are zero and both measurement flags
        // are 'N'.
        mStringBuilder.append(" NULL, ");
        mStringBuilder.append(" '0', ");
        mStringBuilder.append(" '0', ");
        mStringBuilder.append(" '0', ");
        mStringBuilder.append(" 'N', ");
        mStringBuilder.append(" 'N', ");
        mStringBuilder.append(" '" + literal(campos[2]) + "', ");  // ID PRODUTO
        // CFOP is left NULL and ID_REGRA_FISCAL is the fixed value '7' for every item.
        mStringBuilder.append(" NULL, ");
        mStringBuilder.append(" '7' ");
        mStringBuilder.append(" ) ");
        return mStringBuilder.toString();
    }

    /**
     * Looks up the entity by element 1, the same key sqlAtualizarCliente updates.
     */
    public String sqlSelectCliente(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" * ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" ENTIDADES ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" ID = '" + literal(campos[1]) + "' ");
        return mStringBuilder.toString();
    }

    /**
     * Compares the description untrimmed, unlike sqlSelectIdBairro, so surrounding spaces in
     * element 22 affect which rows match here.
     */
    public String sqlSelectBairros(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" * ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" BAIRROS ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" DESCRICAO = '" + literal(campos[22]) + "' ");
        mStringBuilder.append(" AND ");
        mStringBuilder.append(" ID_CIDADE = '" + literal(campos[8]) + "' ");
        return mStringBuilder.toString();
    }

    /**
     * Element 2 is compared against both NUM_SEQUENCIAL and ID. A row whose ID equals another
     * row's sequential number also matches, so more than one row can come back.
     */
    public String sqlSelectPedido(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" * ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" SAIDAS ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" SAIDAS.NUM_SEQUENCIAL = '" + literal(campos[2]) + "' ");
        mStringBuilder.append(" OR ");
        mStringBuilder.append(" SAIDAS.ID = '" + literal(campos[2]) + "' ");
        return mStringBuilder.toString();
    }

    /**
     * Returns a single row, which holds NULL when SAIDAS is empty, as SQL aggregates do.
     */
    public String sqlSelectMaxIDSaidas() {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" MAX(ID) ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" SAIDAS ");
        return mStringBuilder.toString();
    }

    /**
     * Only positive sequential numbers are considered; if none exist, the single result is NULL.
     */
    public String sqlSelectMinNumSequencial() {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" MIN(NUM_SEQUENCIAL) ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" SAIDAS ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" NUM_SEQUENCIAL > 0 ");
        return mStringBuilder.toString();
    }

    /**
     * Uses the same indexes as sqlInserirItemPedido, element 30 for the order and element 2 for
     * the product, so it finds rows for the pair that insert would write.
     */
    public String sqlSelectItemPedido(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" * ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" SAIDAS_PRODUTOS ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" ID_SAIDA = '" + literal(campos[30]) + "' ");
        mStringBuilder.append(" AND ");
        mStringBuilder.append(" ID_PRODUTO = '" + literal(campos[2]) + "' ");
        return mStringBuilder.toString();
    }

    /**
     * The description is trimmed before comparing, while sqlInserirBairro and sqlSelectBairros use
     * element 22 as given.
     */
    public String sqlSelectIdBairro(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" ID ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" BAIRROS ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" DESCRICAO = '" + literal(campos[22].trim()) + "' ");
        mStringBuilder.append(" AND ");
        mStringBuilder.append(" ID_CIDADE = '" + literal(campos[8]) + "' ");
        return mStringBuilder.toString();
    }

    /**
     * The fixed description here is the exact text that sqlInserirClassificacaoVenda inserts, so
     * the two must change together.
     */
    public String sqlSelectClassificacaoVenda() {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" ID ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" CLASSIFICACAO_VENDA ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" DESCRICAO = 'VENDA DEMANDER' ");
        return mStringBuilder.toString();
    }

    /**
     * Product ID from element 2, the same index the item insert uses for ID_PRODUTO.
     */
    public String sqlSelectUNProduto(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" SIGLA_UNIDADE ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" PRODUTOS ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" ID = '" + literal(campos[2]) + "' ");
        return mStringBuilder.toString();
    }

    /**
     * Inserts the description that sqlSelectClassificacaoVenda searches for.
     */
    public String sqlInserirClassificacaoVenda() {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" INSERT INTO CLASSIFICACAO_VENDA ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" DESCRICAO ");
        mStringBuilder.append(" ) ");
        mStringBuilder.append(" VALUES ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" 'VENDA DEMANDER' ");
        mStringBuilder.append(" ) ");
        return mStringBuilder.toString();
    }

    /**
     * The fixed login here must match the one sqlInserirUsuario writes.
     */
    public String sqlSelectUsuario() {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" * ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" USUARIO ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" LOGIN = 'DEMANDER' ");
        return mStringBuilder.toString();
    }

    /**
     * This is the one lookup that takes a single String rather than the array, and it still
     * escapes quotes through literal.
     */
    public String sqlSelectOrigemSaida(String descricao) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ");
        mStringBuilder.append(" ORIGEM_SAIDA.ID ");
        mStringBuilder.append(" FROM ");
        mStringBuilder.append(" ORIGEM_SAIDA ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" ORIGEM_SAIDA.DESCRICAO = '" + literal(descricao) + "' ");
        return mStringBuilder.toString();
    }

    /**
     * Creates the user that sqlSelectUsuario looks for, with group ID 1.
     */
    public String sqlInserirUsuario() {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" INSERT INTO USUARIO ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" LOGIN, ");
        mStringBuilder.append(" NOME_COMPLETO, ");
        mStringBuilder.append(" ID_GRUPO_USUARIO ");
        mStringBuilder.append(" ) ");
        mStringBuilder.append(" VALUES ");
        mStringBuilder.append(" ( ");
        mStringBuilder.append(" 'DEMANDER', ");
        mStringBuilder.append(" 'DEMANDER', ");
        mStringBuilder.append(" 1 ");
        mStringBuilder.append(" ) ");
        return mStringBuilder.toString();
    }

    /**
     * Matches on NUM_SEQUENCIAL only, so unlike sqlSelectPedido it does not also match an ID equal
     * to element 2.
     */
    public String sqlSelectIdSaidas(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ID FROM SAIDAS ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" NUM_SEQUENCIAL = '" + literal(campos[2]) + "' ");
        return mStringBuilder.toString();
    }

    /**
     * An exact match of CPF_CNPJ against element 8, with no LEFT applied, so only a value of the
     * stored length matches.
     */
    public String sqlSelectIdClienteNovo(String[] campos) {
        StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append(" SELECT ID FROM ENTIDADES ");
        mStringBuilder.append(" WHERE ");
        mStringBuilder.append(" CPF_CNPJ = '" + literal(campos[8]) + "' ");
        return mStringBuilder.toString();
    }
}
