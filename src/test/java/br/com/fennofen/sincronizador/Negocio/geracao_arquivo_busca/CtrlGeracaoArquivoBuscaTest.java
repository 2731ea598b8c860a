/*
 * Runs CtrlGeracaoArquivoBusca through BuscaDeTeste against each kind of source: SQL databases by
 * index 3 (PostgreSQL URL) and 2 (jdbc:mysql URL), DBF by 6, MongoDB by 5 and ServicoSankhya by 7,
 * each checked by the lines left in the send folder. The SQL-based tests need the databases at
 * BuscaDeTeste's URLs with its user and password. Other tests cover the script markers, scripts
 * that write their own files, refused DELETE and UPDATE scripts, and failures reported in the log.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import de.bwaldvogel.mongo.MongoServer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mongodb.ServidorMongoDB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import sankhya.ServicoSankhya;

import static br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.BuscaDeTeste.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CtrlGeracaoArquivoBuscaTest {

    @BeforeEach
    void limpar() throws Exception {
        // Each test starts with an empty folder, the default configuration and a new log.
        preparar();
    }

    @ParameterizedTest
    @CsvSource({"3, jdbc:postgresql://localhost:5432/erp_teste", "2, jdbc:mysql://localhost:3306/erp_teste"})
    void bancoSqlGravaAsLinhasAlteradasDesdeAUltimaBusca(int banco, String url) throws Throwable {
        fonte(banco, url, USUARIO, SENHA);
        // [datahora] in the script is compared against this date, so row 3, altered at 2023-12-31
        // 23:00, must be left out.
        Configuracao.getInstance().salvarDataUltimaBuscaERP("2024-01-01 00:00:00");
        tabela(url, "busca_produtos", "id int, nome varchar(30), preco decimal(10,2), alterado timestamp NULL",
                new Object[]{1, "Caneta", new BigDecimal("2.50"), Timestamp.valueOf("2024-03-01 10:00:00")},
                new Object[]{2, "Lápis", null, Timestamp.valueOf("2024-03-02 08:30:00")},
                new Object[]{3, "Borracha", new BigDecimal("1.00"), Timestamp.valueOf("2023-12-31 23:00:00")});
        script("produtos", "SELECT 'PRODUTO' AS tabela, id, nome, preco, alterado\nFROM busca_produtos WHERE alterado > [datahora] ORDER BY id");

        // A null price gives an empty field, and 2.50 keeps its two decimals; the log text is the
        // failure message.
        assertEquals(List.of("3.28", "PRODUTO|1|Caneta|2.50|2024-03-01 10:00:00|", "PRODUTO|2|Lápis||2024-03-02 08:30:00|"), buscar(), () -> log.getText());
    }

    @Test
    void dbfGravaAsLinhasDoArquivo() throws Throwable {
        File tabela = new File("clientes.dbf").getAbsoluteFile();
        try (DBFWriter escritor = new DBFWriter(new FileOutputStream(tabela))) {
            escritor.setFields(new DBFField[]{new DBFField("CODIGO", DBFDataType.NUMERIC, 5), new DBFField("NOME", DBFDataType.CHARACTER, 20)});
            escritor.addRecord(new Object[]{1, "Ana"});
            escritor.addRecord(new Object[]{2, "Bia"});
        }
        fonte(6, "", "", "");
        // "{A}" is a literal column, giving "A" on every line.
        script("clientes", "{\"pathTabela\": \"" + tabela + "\", \"idTabela\": \"CLIENTE\",\n \"colunas\": [\"CODIGO\", \"NOME\", \"{A}\"]}");

        assertEquals(List.of("3.28", "CLIENTE|1|Ana|A|", "CLIENTE|2|Bia|A|"), buscar());
    }

    @Test
    void mongoDBGravaOsDocumentos() throws Throwable {
        // The server's data: database loja with collection clientes holding two documents.
        Path dados = Files.writeString(Path.of("mongo.json"), "{\"loja\": {\"clientes\": ["
                + "{\"codigo\": \"1\", \"nome\": \"Ana\", \"ativo\": true}, {\"codigo\": \"2\", \"nome\": \"Bia\", \"ativo\": false}]}}");
        MongoServer servidor = ServidorMongoDB.iniciar(0, dados);
        try {
            // The database is named in the URL; the script names only the collection.
            fonte(5, "mongodb://localhost:" + servidor.getLocalAddress().getPort() + "/?connectTimeoutMS=3000;database=loja", "", "");
            script("clientes", "{\"nomeTabela\": \"clientes\", \"idTabela\": \"CLIENTE\", \"colunas\": [\"codigo\", \"nome\", \"ativo\"]}");

            // Boolean true is written as "1", false as "0".
            assertEquals(List.of("3.28", "CLIENTE|1|Ana|1|", "CLIENTE|2|Bia|0|"), buscar());
        } finally {
            servidor.shutdownNow();
        }
    }

    @Test
    void sankhyaGravaTodasAsPaginasDaConsulta() throws Throwable {
        // 5001 rows, so the whole answer only arrives if every page of it is read.
        Object[][] produtos = new Object[5001][];
        for (int i = 0; i < produtos.length; i++) {
            produtos[i] = new Object[]{i + 1, "Produto " + (i + 1)};
        }
        tabela(PG, "sankhya_produtos", "codprod int, descrprod varchar(40)", produtos);
        // Serves the same PostgreSQL database; the login given to fonte must match ADMIN/segredo.
        ServicoSankhya servico = new ServicoSankhya(0, PG, USUARIO, SENHA, "ADMIN", "segredo");
        try {
            fonte(7, "http://localhost:" + servico.porta(), "ADMIN", "segredo");
            script("produtos", "SELECT 'PRODUTO', codprod, descrprod FROM sankhya_produtos ORDER BY codprod");

            List<String> linhas = buscar();
            // 5002 lines are the "3.28" line plus all 5001 rows; the last row must sit at index
            // 5001.
            assertEquals(5002, linhas.size());
            assertEquals(List.of("3.28", "PRODUTO|1|Produto 1|"), linhas.subList(0, 2));
            assertEquals("PRODUTO|5001|Produto 5001|", linhas.get(5001));
        } finally {
            servico.parar();
        }
    }

    @Test
    void marcadoresDizemQuandoOScriptRoda() throws Throwable {
        fonte(3, PG, USUARIO, SENHA);
        script("sempre", "-- ExecutarScriptSempre\nSELECT 'SEMPRE'");
        script("nunca", "-- ExecutarScriptNunca\nSELECT 'NUNCA'");
        File diario = script("diario", "-- ExecutarScriptUmaVezPorDia\nSELECT 'DIARIO'");
        // Dated one day back, so the first search runs the daily script.
        diario.setLastModified(System.currentTimeMillis() - 86_400_000L);

        // Sets are compared because the scripts' order is not checked; "NUNCA" never appears.
        assertEquals(Set.of("3.28", "SEMPRE|", "DIARIO|"), Set.copyOf(buscar()));
        // The second search runs only the "sempre" script; the daily one has already run that day.
        assertEquals(Set.of("3.28", "SEMPRE|"), Set.copyOf(buscar()));
    }

    @Test
    void cadaScriptDeArquivoDiretoTemArquivoProprio() throws Throwable {
        fonte(3, PG, USUARIO, SENHA);
        // The main file of the last search, still waiting in the send folder.
        Configuracao.getInstance().salvarDataUltimaBuscaERP("2024-01-01 00:00:00");
        // A main file already waiting in the send folder, named after the last search date.
        Files.write(new File(Diretorio.obterDiretorioPadraoPastaEnviar(), "20240101000000.txt").toPath(), List.of("3.28", "PRODUTO|1|"));
        script("clientes", "-- CriarArquivoDireto\nSELECT 'CLIENTE', 1");
        script("vendedores", "-- CriarArquivoDireto\nSELECT 'VENDEDOR', 2");

        // The direct scripts add nothing to the search lines, which hold only that waiting file.
        assertEquals(List.of("3.28", "PRODUTO|1|"), buscar());
        Set<String> diretos = new HashSet<>();
        // Their rows end up in "Enviados Demander" instead.
        for (File arquivo : new File(Diretorio.obterDiretorioPadraoPastaEnviadosDemander()).listFiles()) {
            diretos.addAll(Files.readAllLines(arquivo.toPath()));
        }
        assertEquals(Set.of("CLIENTE|1|", "VENDEDOR|2|"), diretos);
    }

    @Test
    void scriptsComDeleteOuUpdateSaoRecusados() throws Throwable {
        fonte(3, PG, USUARIO, SENHA);
        tabela(PG, "busca_recusa", "id int", new Object[]{1});
        script("apaga", "DELETE FROM busca_recusa");
        // Lowercase "update" is refused too, so the check ignores case.
        script("altera", "update busca_recusa SET id = 2");
        script("consulta", "SELECT id FROM busca_recusa");

        // The value 1 shows that neither the delete nor the update ran; the line has no table id
        // because the query selects only id.
        assertEquals(List.of("3.28", "1|"), buscar());
        assertTrue(log.getText().contains("Scripts contendo DELETE não são executados!"), log.getText());
        assertTrue(log.getText().contains("Scripts contendo UPDATE não são executados!"), log.getText());
    }

    @Test
    void scriptQueFalhaLevaAoLogOMotivoDoBanco() throws Throwable {
        fonte(3, PG, USUARIO, SENHA);
        tabela(PG, "busca_erro", "id int", new Object[]{1});
        // A column that does not exist makes the query fail.
        script("errado", "SELECT nome_errado FROM busca_erro");

        assertEquals(List.of(), buscar());
        // No file is written, and the database's own error text is logged.
        assertTrue(log.getText().contains("column \"nome_errado\" does not exist"), log.getText());
    }

    @Test
    void falhaDeConexaoVaiAoLogSemGerarArquivo() throws Throwable {
        // A wrong password makes the connection fail, so no lines are produced and the failure is
        // logged.
        fonte(3, PG, USUARIO, "senha-errada");
        script("consulta", "SELECT 1");

        assertEquals(List.of(), buscar());
        assertTrue(log.getText().contains("Falha ao conectar no banco de dados"), log.getText());
    }
}
