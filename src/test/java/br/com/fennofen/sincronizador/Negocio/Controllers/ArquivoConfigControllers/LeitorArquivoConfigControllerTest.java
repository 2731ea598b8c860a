/*
 * Writes a configuration file whose first number cannot be parsed ("1O0" has a letter) and checks
 * two things. Loading it must throw NumberFormatException, and the instance still returned
 * afterwards must not contain the values from the lines after the failure.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers.ArquivoConfigControllers;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.PastaDeTrabalho;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LeitorArquivoConfigControllerTest {

    @Test
    void numeroInvalidoInterrompeALeituraMasLinhasPorArquivoVoltaAoPadrao() throws Exception {
        PastaDeTrabalho.limpar();
        new File("Configuracao").mkdirs();
        Files.write(Path.of(Const.DIR_CONFIGURACAO_PROPERTIES), List.of(
                "Linhas por arquivo=1O0",
                "Banco de dados de busca=3",
                "Intervalo de cada busca=x",
                "Token da empresa=abc"));

        // The exception escapes newInstance, yet getInstance below still returns an instance, so
        // callers must not treat the failure as meaning there is no configuration.
        assertThrows(NumberFormatException.class, Configuracao::newInstance);

        Configuracao configuracao = Configuracao.getInstance();
        // Reading stopped at the first line, so the line count is 5000 instead of anything parsed
        // from "1O0". The token stays empty even though the file sets "abc".
        assertEquals(5000, configuracao.obterMaximoLinhasPorArquivo());
        assertEquals("PostgreSQL", configuracao.obterDescricaoDoDBDeBusca());
        assertEquals("", configuracao.obterToken());
    }
}
