/*
 * Checks the first start of the application and a later one. Starting from an empty working
 * folder, creating the folder tree and then the configuration must leave every listed folder and a
 * properties file with default lines, and the loaded instance must report those defaults. A value
 * changed and saved before a second start must survive that start.
 */
package br.com.fennofen.sincronizador.Negocio.Config;

import br.com.fennofen.sincronizador.PastaDeTrabalho;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class UcCriarEstruturaDePastasTest {

    /** The start as TelaSincronizacaoController makes it: folders, then the configuration. */
    private static void iniciar() throws Exception {
        new UcCriarEstruturaDePastas().executar();
        Configuracao.newInstance();
    }

    @Test
    void primeiraExecucaoCriaPastasEArquivoPadraoESegundaNaoOSobrescreve() throws Exception {
        PastaDeTrabalho.limpar();
        // This is the precondition that makes the first start a real first run: after limpar no
        // configuration file may exist yet.
        assertFalse(Configuracao.estaCriado());

        iniciar();

        assertTrue(Configuracao.estaCriado());
        // The last three names are literal paths with no constant behind them, so renaming those
        // folders in the production code means editing this list too.
        for (String pasta : new String[]{Const.DIR_PASTA_ARQUIVOS_ENVIAR, Const.DIR_PASTA_ARQUIVOS_ENVIAR_TEMP,
                Const.DIR_PASTA_ARQUIVOS_BUSCADOS, Const.DIR_PASTA_ARQUIVOS_ENVIADOS_DEMANDER, Const.DIR_PASTA_ARQUIVOS_ENVIADOS_ERP,
                Const.DIR_PASTA_ARQUIVOS_BAT_PRE_ENVIO, Const.DIR_PASTA_ARQUIVOS_BAT_POS_BUSCA, "Log",
                "Tabelas de busca ao ERP", "Tabelas de envio ao ERP"})
            assertTrue(new File(pasta).isDirectory(), pasta);
        // The file is read as ISO-8859-1. containsAll checks only that these default lines are
        // present, not their order or the rest of the file.
        List<String> linhas = Files.readAllLines(Path.of(Const.DIR_CONFIGURACAO_PROPERTIES), StandardCharsets.ISO_8859_1);
        assertTrue(linhas.containsAll(List.of("Linhas por arquivo=5000", "Codificacao do arquivo buscado=UTF-8",
                "Intervalo de cada busca=3", "Data da ultima busca no DEMANDER=2000-01-01 00:00:01")), linhas.toString());

        Configuracao configuracao = Configuracao.getInstance();
        assertEquals(5000, configuracao.obterMaximoLinhasPorArquivo());
        assertEquals(1200000, configuracao.obterTimeoutConexaoWS());
        assertEquals("org.firebirdsql.jdbc.FBDriver", configuracao.obterClassNameParaDBConfigurado());
        assertEquals("https://sistema.servico.example/ws/envio", configuracao.getURLWebserviceDeEnvio());

        // A second start keeps what the user saved: the default file is not appended again.
        configuracao.salvarMaximoLinhasPorArquivo(100);
        // The change is written to disk before the second start, so the second start finds an
        // existing file holding 100. The assertion then shows that the default lines did not
        // override it.
        configuracao.salvar();
        // The second start repeats both steps over a folder tree and file that already exist.
        iniciar();
        assertEquals(100, configuracao.obterMaximoLinhasPorArquivo());
    }
}
