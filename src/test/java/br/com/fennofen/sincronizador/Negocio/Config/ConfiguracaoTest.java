/*
 * Tests the Configuracao singleton against its configuration file in the working folder. Every
 * saved setting survives a save and reload, host entries in the file override the web-service
 * URLs, and the fetch database type selects the JDBC driver class and the kind of source. Each
 * test starts with a cleared working folder. The last test also connects to local MySQL and
 * PostgreSQL databases.
 */
package br.com.fennofen.sincronizador.Negocio.Config;

import br.com.fennofen.sincronizador.PastaDeTrabalho;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ConfiguracaoTest {

    /**
     * Taken once; the assertions after each newInstance read through this field, so they expect
     * the reload to fill this same instance.
     */
    private final Configuracao configuracao = Configuracao.getInstance();

    @BeforeEach
    void limpar() throws Exception {
        PastaDeTrabalho.limpar();
    }

    private static void escreverArquivo(String... linhas) throws Exception {
        // Files.write does not create missing parent folders, so the Configuracao folder is made
        // first.
        new File("Configuracao").mkdirs();
        // The file is truncated and rewritten, so each call leaves only the given lines.
        Files.write(Path.of(Const.DIR_CONFIGURACAO_PROPERTIES), List.of(linhas));
    }

    /** Every setting the program saves, with values that differ for each n. */
    private void preencher(int n) {
        configuracao.salvarToken("token" + n);
        configuracao.salvarDataUltimaBuscaDemander("2024-01-0" + n + " 10:00:00");
        configuracao.salvarDataUltimaBuscaERP("2024-02-0" + n + " 11:00:00");
        configuracao.salvarDataUltimoEnvioDemander("2024-03-0" + n + " 12:00:00");
        configuracao.salvarIndexIntervaloEnvio(n);
        configuracao.salvarIndexIntervaloBusca(n + 1);
        configuracao.salvarTempoIntervaloBusca(60 * n);
        configuracao.salvarIndexAmbienteDeTrabalho(n);
        // With n = 1 this is index 3, read back as PostgreSQL.
        configuracao.salvarIndexBancoDeDadosBusca(n + 2);
        configuracao.salvarStringConexaoDBBusca("jdbc:banco:" + n);
        configuracao.salvarUsuarioConexaoDBBusca("usuario" + n);
        configuracao.salvarSenhaConexaoDBBusca("senha" + n);
        configuracao.salvarMaximoLinhasPorArquivo(100 * n);
        // n % 2 gives 1 for n = 1, read back as true, and 0 for n = 2.
        configuracao.salvarHabilitarLogDetalhado(n % 2);
        configuracao.salvarHabilitarIniciarProcessosAposUpdate(n % 2);
        configuracao.salvarSalvarSenhasCriptografadas(n == 1);
        configuracao.salvarHabilitarRemocaoArquivosBuscados(n % 2);
        // (n + 1) % 2 flips the pattern; for n = 1 the five removal flags become true, false,
        // true, false, true, as asserted.
        configuracao.salvarHabilitarRemocaoArquivosEnvDemander((n + 1) % 2);
        configuracao.salvarHabilitarRemocaoArquivosEnvERP(n % 2);
        configuracao.salvarHabilitarRemocaoArquivosDeLogs((n + 1) % 2);
        configuracao.salvarHabilitarRemocaoArquivosZip(n % 2);
        // 10 * n + k gives 11 to 15 for n = 1 and 21 to 25 for n = 2, so each folder's day count
        // is distinct and a mix-up shows.
        configuracao.salvarDiasHistoricoArquivosBuscados(10 * n + 1);
        configuracao.salvarDiasHistoricoArquivosEnvDemander(10 * n + 2);
        configuracao.salvarDiasHistoricoArquivosEnvERP(10 * n + 3);
        configuracao.salvarDiasHistoricoArquivosDeLogs(10 * n + 4);
        configuracao.salvarDiasHistoricoArquivosZip(10 * n + 5);
    }

    @Test
    void cadaConfiguracaoSalvaVoltaDepoisDeSalvarERecarregar() throws Exception {
        Configuracao.newInstance();
        preencher(1);
        configuracao.salvar();
        preencher(2); // only in memory: the reload must bring back what was saved
        Configuracao.newInstance();

        assertEquals("token1", configuracao.obterToken());
        assertEquals("2024-01-01 10:00:00", configuracao.obterDataUltimaBuscaDemander());
        assertEquals("2024-02-01 11:00:00", configuracao.obterDataUltimaBuscaERP());
        // Read from the static field itself, so the reload must also fill Const.
        assertEquals("2024-03-01 12:00:00", Const.dataUltimoEnvioDemander);
        assertEquals(1, configuracao.obterIndexIntervaloEnvio());
        assertEquals(2, configuracao.obterIndexIntervaloBusca());
        assertEquals(60, configuracao.obterTempoIntervaloBusca());
        assertEquals(1, configuracao.obterIndexAmbienteDeTrabalho());
        assertEquals("PostgreSQL", configuracao.obterDescricaoDoDBDeBusca());
        assertEquals("jdbc:banco:1", configuracao.obterStringConexaoDBBusca());
        assertEquals("usuario1", configuracao.obterUsuarioConexaoDBBusca());
        assertEquals("senha1", configuracao.obterSenhaConexaoDBBusca());
        assertEquals(100, configuracao.obterMaximoLinhasPorArquivo());
        assertTrue(Configuracao.isHabilitarLogDetalhado());
        assertTrue(configuracao.isHabilitarIniciarProcessosAposUpdate());
        assertTrue(configuracao.isSalvarSenhasCriptografadas());
        assertEquals(List.of(true, false, true, false, true), List.of(configuracao.isHabilitadoRemocaoArqPastaBuscados(),
                configuracao.isHabilitadoRemocaoArqPastaEnvDemander(), configuracao.isHabilitadoRemocaoArqPastaEnvErp(),
                configuracao.isHabilitadoRemocaoArqPastaLogs(), configuracao.isHabilitadoRemocaoArqPastaZip()));
        assertEquals(List.of(11, 12, 13, 14, 15), List.of(configuracao.obterDiasHistoricoArquivosBuscados(),
                configuracao.obterDiasHistoricoArquivosEnvDemander(), configuracao.obterDiasHistoricoArquivosEnvERP(),
                configuracao.obterDiasHistoricoArquivosDeLogs(), configuracao.obterDiasHistoricoArquivosZip()));
    }

    @Test
    void hostDoArquivoSubstituiOHostDoAmbienteNasUrlsDoWebservice() throws Exception {
        // With only environment 0 in the file, the fetch URL comes from that environment's own
        // host.
        escreverArquivo("Posicao Ambiente de trabalho=0");
        Configuracao.newInstance();
        assertEquals("https://sistema.servico.example/ws/busca", configuracao.getURLWebserviceDeBusca());

        // One Host entry replaces the host of all three URLs, and their paths are kept.
        escreverArquivo("Host=http://localhost:8089");
        Configuracao.newInstance();
        assertEquals(List.of("http://localhost:8089/ws/envio", "http://localhost:8089/ws/busca", "http://localhost:8089/ws/analise-hash"),
                List.of(configuracao.getURLWebserviceDeEnvio(), configuracao.getURLWebserviceDeBusca(), configuracao.obterHostAnaliseDeHash()));

        // With separate entries, fetch uses Host busca while send and hash analysis both use Host
        // envio.
        escreverArquivo("Host busca=http://localhost:1", "Host envio=http://localhost:2");
        Configuracao.newInstance();
        assertEquals(List.of("http://localhost:2/ws/envio", "http://localhost:1/ws/busca", "http://localhost:2/ws/analise-hash"),
                List.of(configuracao.getURLWebserviceDeEnvio(), configuracao.getURLWebserviceDeBusca(), configuracao.obterHostAnaliseDeHash()));
    }

    @Test
    void tipoDeBancoDaAClasseDoDriverEAConsultaDeDataHora() throws Exception {
        // Cleared so the type alone picks the driver; a non-empty value overrides the type, as
        // checked below.
        Const.classNameDBBusca = "";
        for (int tipo = 0; tipo <= 4; tipo++) {
            configuracao.salvarIndexBancoDeDadosBusca(tipo);
            // Class.forName throws if the class is not on the test class path, so each of types 0
            // to 4 must name a loadable driver.
            Class.forName(configuracao.obterClassNameParaDBConfigurado());
            // None of types 0 to 4 counts as MongoDB, DBF or Sankhya.
            assertFalse(configuracao.isBancoMongoDB() || configuracao.isBancoDBF() || configuracao.isERPSankhya(), "tipo " + tipo);
        }
        // Types 5, 6 and 7 are MongoDB, DBF and Sankhya, in that order, and 5 also names a
        // loadable class.
        configuracao.salvarIndexBancoDeDadosBusca(5);
        assertTrue(configuracao.isBancoMongoDB());
        Class.forName(configuracao.obterClassNameParaDBConfigurado());
        configuracao.salvarIndexBancoDeDadosBusca(6);
        assertTrue(configuracao.isBancoDBF());
        configuracao.salvarIndexBancoDeDadosBusca(7);
        assertTrue(configuracao.isERPSankhya() && !configuracao.isBancoMongoDB() && !configuracao.isBancoDBF());

        // "classNameDB busca=" wins over the type.
        Const.classNameDBBusca = "org.postgresql.Driver";
        // Type 5 would be MongoDB, but the explicit class name makes isBancoMongoDB false.
        configuracao.salvarIndexBancoDeDadosBusca(5);
        assertFalse(configuracao.isBancoMongoDB());
        // Reset because Const is static and shared with later tests.
        Const.classNameDBBusca = "";

        // Only types 2 and 3 are run against live servers, each paired with its own URL.
        String[][] bancos = {{"2", "jdbc:mysql://localhost:3306/erp_teste"}, {"3", "jdbc:postgresql://localhost:5432/erp_teste"}};
        for (String[] banco : bancos) {
            configuracao.salvarIndexBancoDeDadosBusca(Integer.parseInt(banco[0]));
            Class.forName(configuracao.obterClassNameParaDBConfigurado());
            try (Connection conexao = DriverManager.getConnection(banco[1], "sincronizador", "sincronizador");
                 ResultSet resultado = conexao.createStatement().executeQuery(Configuracao.getSqlDataHoraAtualDoBanco())) {
                assertTrue(resultado.next());
                // The query for the configured type must return a row with a non-null timestamp;
                // the URL is the failure message.
                assertNotNull(resultado.getTimestamp(1), banco[1]);
            }
        }
    }
}
