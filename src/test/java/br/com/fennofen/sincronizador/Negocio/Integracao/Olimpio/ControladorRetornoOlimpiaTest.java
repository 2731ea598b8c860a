package br.com.fennofen.sincronizador.Negocio.Integracao.Olimpio;

import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.arquivos;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.buscado;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.buscar;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.consultar;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.linha;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.log;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.preparar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The Olímpia return (type 2), with H2 in SQL Server mode as the ERP database. */
class ControladorRetornoOlimpiaTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the search's
     * own connection sees the tables created here.
     */
    static final String ERP = "jdbc:h2:mem:olimpia;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";

    static void tabela(Statement st, String nome, String colunas) throws Exception {
        // Every listed name becomes a VARCHAR(255) column after an identity ID; for example
        // "DESCRICAO ID_CIDADE" gives "ID INT IDENTITY PRIMARY KEY, DESCRICAO VARCHAR(255),
        // ID_CIDADE VARCHAR(255)".
        st.execute("CREATE TABLE " + nome + " (ID INT IDENTITY PRIMARY KEY, " + colunas.replace(" ", " VARCHAR(255), ") + " VARCHAR(255))");
    }

    static String pedido(String externo, String numero) {
        // Field 2 is the order number that the test compares with NUM_SEQUENCIAL, and field 1 the
        // external id that appears in the logged statement.
        return linha("16", 45, "1=" + externo, "2=" + numero, "4=2", "7=0", "8=12345678901", "9=1", "10=3", "14=OC-1",
                "15=2024/05/02", "16=100.00", "17=100.00", "21=sem obs", "25=1", "30=3", "31=0", "32=100.00", "33=0", "44=5");
    }

    /** Its last fields are empty: the line still has the field 30 that takes the order's id. */
    static String item(String ordem, String produto) {
        // Field 1 is the item's order and number, 7 and 8 are prices, 9 the quantity and 29 the
        // table value.
        return linha("17", 31, "1=" + ordem, "2=" + produto, "7=10.00", "8=9.50", "9=2", "29=10.00");
    }

    static String cliente(String id, String razao) {
        // Field 8 is the city and field 22 the neighbourhood; the checks below show the
        // neighbourhood is created as "Centro" in city 10.
        return linha("18", 29, "1=" + id, "2=12345678901", "6=3", "8=10", "10=" + razao, "12=J", "22=Centro", "24=PR", "28=100");
    }

    @Test
    void gravaClientesEItensEMontaOPedidoNoDialetoDoSqlServer() throws Exception {
        preparar("Tipo de retorno de dados=2", "classNameDB busca=org.h2.Driver", "Url do banco de busca=" + ERP,
                "Usuario do banco de busca=sa", "Senha do banco de busca=");
        try (Connection erp = DriverManager.getConnection(ERP, "sa", ""); Statement st = erp.createStatement()) {
            tabela(st, "BAIRROS", "DESCRICAO ID_CIDADE");
            tabela(st, "ENTIDADES", "CPF_CNPJ ID_CIDADE RAZAO_SOCIAL NOME_FANTASIA TIPO_PESSOA RG_INSC_ESTADUAL TELEFONE_1 TELEFONE_2 EMAIL"
                    + " ENDERECO ID_BAIRRO CEP UF_ESTADO OBSERVACAO FG_CLIENTE_ATIVO FG_CLIENTE NUMERO ID_VENDEDOR DT_CADASTRO");
            tabela(st, "USUARIO", "LOGIN NOME_COMPLETO ID_GRUPO_USUARIO");
            tabela(st, "CLASSIFICACAO_VENDA", "DESCRICAO");
            tabela(st, "SAIDAS", "ID_EMPRESA ID_ENTIDADE ID_OPERACAO ID_VENDEDOR ID_CLASSI_VENDA DATA_CADASTRO DATA_VENDA SITUACAO_VENDA"
                    + " ORDEM_COMPRA DATA_PREVISAO_ENTREGA NUM_SEQUENCIAL VALOR_FRETE SOMAR_FRETE TIPO_FRETE ID_TRANSPORTADORA"
                    + " FG_USAR_END_CLIENTE FG_CONTRIBUINTE FG_REVENDA FG_CONSUMIDORFINAL FG_ORGAOPUBLICO ID_COND_PGTO VALOR_TOTAL"
                    + " VALOR_PRODUTOS VALOR_ACRESCIMOS_PROD PERC_ACRESCIMOS VALOR_DESCONTO_PROD PERC_DESCONTO VALOR_DESCONTO"
                    + " VALOR_ACRESCIMOS SOMAR_ST FG_CANCELADO TOTAIS_ALTERADOS ID_TABELA_VENDA ID_OPERADOR_VENDA FG_DESCONTO_VALOR"
                    + " FG_ACRESCIMOS_VALOR OBSERVACAO ID_PEDIDO_EXTERNO ID_ORIGEM_SAIDA");
            tabela(st, "SAIDAS_PRODUTOS", "ID_SAIDA NUM_ITEM ORDEM QUANTIDADE VALOR_UNITARIO TOTAL_BRUTO TOTAL_LIQUIDO VALOR_UNIT_TABELA"
                    + " SIGLA_UNIDADE FG_CANCELADO FG_DESCONTO_VALOR FG_ACRESCIMO_VALOR ID_MOVIMENTO_ESTOQUE ALTURA LARGURA AREA"
                    + " FG_SOLICITA_MEDIDAS FG_METRO_LINEAR ID_PRODUTO CFOP ID_REGRA_FISCAL");
            // This column is numeric while the others are text; the refusal of the item without
            // field 29 depends on it.
            st.execute("ALTER TABLE SAIDAS_PRODUTOS ALTER COLUMN VALOR_UNIT_TABELA DECIMAL(15,2)");
            st.execute("CREATE TABLE ORIGEM_SAIDA (ID INT, DESCRICAO VARCHAR(30))");
            // The '4' that the logged insert must end with, as checked below, is the id of this
            // origin.
            st.execute("INSERT INTO ORIGEM_SAIDA VALUES (4, 'DEMANDER')");
            st.execute("CREATE TABLE PRODUTOS (ID VARCHAR(20), SIGLA_UNIDADE VARCHAR(5))");
            // The unit for each product, which the items copy into SIGLA_UNIDADE.
            st.execute("INSERT INTO PRODUTOS VALUES ('P-1', 'UN'), ('P-2', 'CX'), ('P-3', 'KG')");
            // the order 700 is already in the ERP, so only its items go in
            st.execute("INSERT INTO SAIDAS (NUM_SEQUENCIAL) VALUES ('700')");
            // an item without its table value is refused by the ERP: the line is logged as not imported
            String semValorTabela = linha("17", 31, "1=3", "2=P-3", "7=10.00", "8=9.50", "9=2");
            // The same client id appears first and last with different names, so the final row
            // shows that the second line updates the first instead of adding one.
            buscado("olimpia.txt", cliente("0", "Cliente Novo"), pedido("9001", "700"), item("1", "P-1"), item("2", "P-2"),
                    semValorTabela, pedido("9002", "701"), item("1", "P-3"), cliente("1", "Cliente Renomeado"));

            buscar();

            // Only one neighbourhood row exists, so the second client line reuses it instead of
            // inserting a duplicate.
            assertEquals(List.of("1|Centro|10"), consultar(erp, "SELECT * FROM BAIRROS"));
            // A single row remains, with the later name and neighbourhood 1.
            assertEquals(List.of("12345678901|Cliente Renomeado|1|3"), consultar(erp, "SELECT CPF_CNPJ, RAZAO_SOCIAL, ID_BAIRRO, ID_VENDEDOR FROM ENTIDADES"));
            assertEquals(List.of("DEMANDER|VENDA DEMANDER"), consultar(erp, "SELECT LOGIN, DESCRICAO FROM USUARIO, CLASSIFICACAO_VENDA"));
            // The items of order 700 reference SAIDAS id 1 and take NUM_ITEM and ORDEM from field
            // 1. TOTAL_BRUTO is 2 × 10.00 = 20.0 and TOTAL_LIQUIDO is 2 × 9.50 = 19.0.
            assertEquals(List.of("1|1|1|P-1|UN|2|9.50|20.0|19.0", "1|2|2|P-2|CX|2|9.50|20.0|19.0"), consultar(erp,
                    "SELECT ID_SAIDA, NUM_ITEM, ORDEM, ID_PRODUTO, SIGLA_UNIDADE, QUANTIDADE, VALOR_UNITARIO, TOTAL_BRUTO, TOTAL_LIQUIDO FROM SAIDAS_PRODUTOS ORDER BY ORDEM"));
            assertTrue(log.getText().contains("foi importada: " + semValorTabela), log.getText());
            // H2 does not take CONVERT(DateTime, ..., 111): the new order 701 is refused and its statement logged,
            // ending with the external id and the id of the origin "DEMANDER"; its item does not go in.
            assertEquals(List.of("1"), consultar(erp, "SELECT COUNT(*) FROM SAIDAS"));
            assertTrue(log.getText().contains("CONVERT( DateTime, '2024/05/02'"), log.getText());
            // \s+ allows the line breaks or spaces the statement puts between its last values.
            assertTrue(Pattern.compile("'9002',\\s+'4'\\s+\\)").matcher(log.getText()).find(), log.getText());
            // The file still moves to "Enviados ERP" even though some of its lines failed.
            assertEquals(List.of("olimpia.txt"), arquivos("Arquivos/Enviados ERP"));
        }
    }

    @Test
    void oBairroEBuscadoNaCidadeDoCliente() throws Exception {
        // A separate database without DB_CLOSE_DELAY is enough here, since only this connection
        // uses it.
        try (Connection erp = DriverManager.getConnection("jdbc:h2:mem:bairros;MODE=MSSQLServer", "sa", ""); Statement st = erp.createStatement()) {
            tabela(st, "BAIRROS", "DESCRICAO ID_CIDADE");
            st.execute("INSERT INTO BAIRROS (DESCRICAO, ID_CIDADE) VALUES ('Centro', '10'), ('Centro', '20')");
            String[] campos = cliente("1", "Cliente").split("\\|", -1);
            // Field 8, the city, changes from 10 to 20 so the lookup must tell the two "Centro"
            // rows apart.
            campos[8] = "20";

            // The result is id 2, the "Centro" of city 20, not id 1, which has the same
            // description.
            assertEquals(List.of("2"), consultar(erp, new Sql_Olimpia().sqlSelectIdBairro(campos)));
        }
    }
}
