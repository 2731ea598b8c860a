/*
 * Runs the ERP search file generation against MariaDB with the session clock forced to a fixed
 * instant. The test checks that both the saved last-search date and the name of the generated file
 * in "Enviar" come from the database clock, not the local one. A one-line query script produces
 * the file's single data row.
 */
package br.com.fennofen.sincronizador.Negocio.GerenciadoresUtils;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import static br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.BuscaDeTeste.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class GeracaoArquivoIntegracaoBuscaErpTest {

    @Test
    void dataDaBuscaENomeDoArquivoVemDoRelogioDoBanco() throws Throwable {
        preparar();
        // The session clock of the database stands at 2001-09-09 01:46:40 UTC, far from the local one.
        String url = MARIADB + "?sessionVariables=timestamp=1000000000";
        fonte(2, url, USUARIO, SENHA);
        script("consulta", "SELECT 'A'");
        try (Connection conexao = DriverManager.getConnection(url, USUARIO, SENHA); Statement statement = conexao.createStatement()) {
            // The statement is opened on the same URL, with the session variable, that fonte
            // configured, so the query runs under the forced clock.
            new GeracaoArquivoIntegracaoBuscaErp().setStatement(statement).setProcessoAutomatico(true).executar();
        }

        // Only year and month are compared, so the time zone in which the instant is rendered
        // cannot change the result.
        assertEquals("2001-09", Configuracao.getInstance().obterDataUltimaBuscaERP().substring(0, 7));
        // The file name is the saved date with every non-digit removed plus ".txt"; for example
        // "2001-09-09 01:46:40" would give "20010909014640.txt".
        String nome = Configuracao.getInstance().obterDataUltimaBuscaERP().replaceAll("[^0-9]", "") + ".txt";
        // The file starts with the line "3.28", followed by one line per result row; the row from
        // SELECT 'A' becomes "A|".
        assertEquals(List.of("3.28", "A|"), Files.readAllLines(new File(Diretorio.obterDiretorioPadraoPastaEnviar(), nome).toPath()));
    }
}
