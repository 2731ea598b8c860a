package br.com.fennofen.sincronizador.Negocio.Integracao.OM;

import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.arquivos;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.buscado;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.buscar;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.consultar;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.linha;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.preparar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The OM return (type 1), with H2 in SQL Server mode as the ERP database. */
class ControladorRetornoOMTest {

    static final String ERP = "jdbc:h2:mem:om;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";

    @Test
    void gravaOsItensEMontaOPedidoNoDialetoDoSqlServer() throws Exception {
        preparar("Tipo de retorno de dados=1", "classNameDB busca=org.h2.Driver", "Url do banco de busca=" + ERP,
                "Usuario do banco de busca=sa", "Senha do banco de busca=");
        try (Connection erp = DriverManager.getConnection(ERP, "sa", ""); Statement st = erp.createStatement()) {
            st.execute("CREATE TABLE APL_PEDIDOS (APL_PEDIDO_ID INT, EMPRESA INT, NUMERO INT, APL_CLIENTE_ID INT, APL_CONDPAG_ID INT,"
                    + " CNPJ VARCHAR(20), TOTAL DECIMAL(15,2), DTENTREGA DATETIME, OBS VARCHAR(100), APL_REPRESENTANTE_ID INT,"
                    + " APL_LISTAPRECO_ID VARCHAR(10), GERADO VARCHAR(1), DATAINCLUSAO DATETIME, APL_FORMAPAG_ID INT, VALORST DECIMAL(15,2))");
            st.execute("CREATE TABLE APL_PEDIDOSITENS (APL_PEDIDOITEM_ID INT, APL_PEDIDO_ID INT, APL_PRODUTO_ID VARCHAR(20), QTDE DECIMAL(15,4),"
                    + " PRECO DECIMAL(18,6), VALORST DECIMAL(15,2), GERADO VARCHAR(1), VALORIPI DECIMAL(15,2))");
            // an order with no remark ends in empty fields: the items after it still go in
            String pedido = linha("16", 38, "1=501", "2=1001", "3=2", "4=3", "7=44", "8=12345678000199", "9=T10", "10=5",
                    "15=2024-05-02 10:00:00", "26=2024-05-10", "27=9", "30=1", "32=110.50", "35=10.50");
            buscado("pedido.txt", pedido,
                    linha("17", 14, "1=1", "2=P-1", "4=10", "5=0", "7=20.00", "9=3", "10=501", "12=1.50", "13=0.75"),
                    // a price without decimals keeps all its digits
                    linha("17", 14, "1=2", "2=P-2", "4=0", "5=0", "7=1250000", "9=1", "10=501", "12=0", "13=0"),
                    // a discount of 0.00 is no discount: the surcharge of field 5 applies
                    linha("17", 14, "1=3", "2=P-3", "4=0.00", "5=10", "7=10.00", "9=1", "10=501", "12=0", "13=0"));

            buscar();

            assertEquals(List.of("1|501|P-1|3|18|0.75|null|1.5", "2|501|P-2|1|1250000|0|null|0", "3|501|P-3|1|11|0|null|0"),
                    consultar(erp, "SELECT * FROM APL_PEDIDOSITENS ORDER BY 1"));
            assertEquals(List.of("pedido.txt"), arquivos("Arquivos/Enviados ERP"));

            // H2 does not take the "SET DATEFORMAT ymd" that opens the order's statement: the rest of it runs here.
            String insert = new Sql_OM().sqlInsertTabelaPedido(pedido.split("\\|", -1));
            assertTrue(insert.startsWith("SET DATEFORMAT ymd INSERT INTO [APL_PEDIDOS]"), insert);
            st.executeUpdate(insert.substring("SET DATEFORMAT ymd ".length()));
            assertEquals(List.of("501|1|1001|44|3|12345678000199|100|2024-05-10 00:00:00.0||5|10|null|2024-05-02 10:00:00.0|2|10.5"),
                    consultar(erp, "SELECT * FROM APL_PEDIDOS"));

            // an order made in the store (type 3) keeps the representative of field 27 when it is updated
            String[] loja = pedido.split("\\|", -1);
            loja[30] = "3";
            st.executeUpdate(new Sql_OM().sqlUpdateTabelaPedido(loja).substring("SET DATEFORMAT ymd ".length()));
            assertEquals(List.of("9"), consultar(erp, "SELECT APL_REPRESENTANTE_ID FROM APL_PEDIDOS"));
        }
    }
}
