package br.com.fennofen.sincronizador.Negocio.Controllers;

import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.arquivos;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.buscado;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.buscar;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.consultar;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.log;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.preparar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The default data return, as the search runs it: the scripts of "Tabelas de envio ao ERP" over the fetched files. */
class RetornoERPControllerTest {

    static final String PG = "jdbc:postgresql://localhost:5432/erp_teste";

    /** The ERP database, with an empty table ret_cliente; the search reaches it by "Banco de dados de busca=". */
    static Connection erp(int banco, String url) throws Exception {
        preparar("Banco de dados de busca=" + banco, "Url do banco de busca=" + url,
                "Usuario do banco de busca=sincronizador", "Senha do banco de busca=sincronizador");
        Connection conexao = DriverManager.getConnection(url, "sincronizador", "sincronizador");
        try (Statement st = conexao.createStatement()) {
            st.execute("DROP TABLE IF EXISTS ret_cliente");
            st.execute("CREATE TABLE ret_cliente (codigo INTEGER PRIMARY KEY, nome VARCHAR(40), cidade VARCHAR(40))");
        }
        return conexao;
    }

    /** A script as the ERP send dialog saves it. Every value is bound as text: PostgreSQL needs the CAST. */
    static void script(String nome, String... linhas) throws Exception {
        List<String> texto = new ArrayList<>(List.of(linhas));
        texto.add("ExecutarScriptSempre");
        Files.write(new File(new Diretorio().obterDiretorioPadraoTabelasEnvioErp(), nome + ".properties").toPath(), texto);
    }

    @ParameterizedTest
    @CsvSource({"3, " + PG, "2, jdbc:mysql://localhost:3306/erp_teste"})
    void levaOsRegistrosDeCadaArquivoAoBancoDoErp(int banco, String url) throws Exception {
        try (Connection conexao = erp(banco, url)) {
            script("clientes", "INSERT INTO ret_cliente (codigo, nome, cidade)",
                    "VALUES ( CAST(coluna[1] AS INTEGER), coluna[2], coluna[3] )", "REGISTRO[18]");
            buscado("a.txt", "16|900|pedido|", "18|7|Ana d'Avila|Curitiba|");
            buscado("b.txt", "18|8|Bruno||");

            buscar();

            assertEquals(List.of("7|Ana dAvila|Curitiba", "8|Bruno|"), consultar(conexao, "SELECT * FROM ret_cliente ORDER BY codigo"));
            assertEquals(List.of(), arquivos("Arquivos/Buscados"));
            assertEquals(List.of("a.txt", "b.txt"), arquivos("Arquivos/Enviados ERP"));
        }
    }

    /** A fetched file rewritten in another encoding ("Codificacao do arquivo buscado=UTF-16") is read in it. */
    @Test
    void arquivoBuscadoEmOutraCodificacao() throws Exception {
        try (Connection conexao = erp(3, PG)) {
            script("clientes", "INSERT INTO ret_cliente (codigo, nome) VALUES (CAST(coluna[1] AS INTEGER), coluna[2]) REGISTRO[18]");
            Files.write(new File(Diretorio.obterDiretorioPadraoPastaBuscados(), "d.txt").toPath(), List.of("16|900|", "18|7|São João|"),
                    StandardCharsets.UTF_16);

            buscar();

            assertEquals(List.of("7|São João|null"), consultar(conexao, "SELECT * FROM ret_cliente"));
        }
    }

    /**
     * REGISTRO[1] takes the records "1" only, not 16, 17 or 18; the marker may be written in any case; a line
     * whose insert fails is reported while the other lines go in, and the file still leaves "Buscados".
     */
    @Test
    void registroSemLinhaELinhaQueFalha() throws Exception {
        try (Connection conexao = erp(3, PG); Statement st = conexao.createStatement()) {
            st.execute("DROP TABLE IF EXISTS ret_outro");
            st.execute("CREATE TABLE ret_outro (a VARCHAR(40), b VARCHAR(40), c VARCHAR(40))");
            script("clientes", "insert into ret_cliente (codigo, nome) values (cast(coluna[1] as integer), coluna[2]) registro[18]");
            script("outro", "INSERT INTO ret_outro (a, b, c) VALUES (coluna[0], coluna[1], coluna[2]) REGISTRO[1]");
            buscado("c.txt", "16|1|x|", "17|1|y|", "18|7|Ana|", "18|x|Bruno|", "18|9|Carla|");

            buscar();

            assertEquals(List.of("7|Ana|null", "9|Carla|null"), consultar(conexao, "SELECT * FROM ret_cliente ORDER BY codigo"));
            assertEquals(List.of(), consultar(conexao, "SELECT * FROM ret_outro"));
            assertTrue(log.getText().contains("Erro ao executar o SQL"), log.getText());
            assertEquals(List.of("c.txt"), arquivos("Arquivos/Enviados ERP"));
        }
    }
}
