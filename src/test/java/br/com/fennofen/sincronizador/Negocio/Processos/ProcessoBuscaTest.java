/*
 * Runs ProcessoBusca against ServidorWebservice, which answers with whatever lies under WS/buscar.
 * A fetched text file must reach Arquivos/Buscados in the configured encoding and update the last
 * search date; an empty answer or a zero-byte zip must leave nothing there and be reported in the
 * log.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProcessoBuscaTest extends CicloComWebservice {

    static final Path BUSCADOS = Path.of("Arquivos", "Buscados");

    @Test
    void buscaSalvaOArquivoRecodificadoEADataDaLinhaDadosSincronizacao() throws Exception {
        // Overrides the UTF-8 default, so the saved file is expected in ISO-8859-1; "João" checks
        // that a non-ASCII character survives.
        configurar("Codificacao do arquivo buscado=ISO-8859-1");
        escrever(WS.resolve("buscar").resolve("pedidos.txt"), "16|1|Pedido de João", "17|1|Item");

        buscar();

        // The fetched lines sit at indexes 1 and 2 because the process puts a line of its own
        // first.
        List<String> linhas = Files.readAllLines(BUSCADOS.resolve("pedidos.txt"), StandardCharsets.ISO_8859_1);
        assertEquals(List.of("16|1|Pedido de João", "17|1|Item"), linhas.subList(1, 3));
        // The fourth '|' field of that first line must equal the search date saved in the
        // configuration.
        assertEquals("Data da ultima busca no DEMANDER=" + linhas.get(0).split("\\|")[3],
                linhaDaConfig("Data da ultima busca no DEMANDER="));
        assertEquals(List.of(), dialogos.textos);
    }

    @Test
    void respostaVaziaEApagadaEADataMantida() throws Exception {
        // Nothing is placed under WS/buscar, so the answer is empty and the date stays at its
        // default.
        buscar();

        assertEquals(List.of(), arquivos(BUSCADOS));
        assertEquals("Data da ultima busca no DEMANDER=2000-01-01 00:00:01", linhaDaConfig("Data da ultima busca no DEMANDER="));
        assertTrue(log.getText().contains("o arquivo estava vazio e foi deletado"), log.getText());
    }

    @Test
    void zipDeZeroBytesERemovido() throws Exception {
        Files.createDirectories(WS.resolve("buscar"));
        // A zip of zero bytes must be removed rather than unpacked.
        Files.write(WS.resolve("buscar").resolve("pedidos.zip"), new byte[0]);

        buscar();

        assertEquals(List.of(), arquivos(BUSCADOS));
        assertTrue(log.getText().contains("Arquivo ZIP buscado estava com 0 Kb e foi removido."), log.getText());
    }
}
