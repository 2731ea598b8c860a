/*
 * Runs ProcessoEnvio against ServidorWebservice and checks what the server stored under
 * WS/recebidos. Each received file starts with "3.28" and holds lines of one record type, at most
 * "Linhas por arquivo" lines each; orders, items and grades are regrouped so each order travels
 * with its items and their grades. Other tests cover the hash check that skips a file already
 * sent, a failed upload, the pre-send .bat, the cleanup of old sent files, and the JSON body of
 * the hash analysis request.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class ProcessoEnvioTest extends CicloComWebservice {

    static final Path ENVIAR = Path.of("Arquivos", "Enviar");

    /**
     * Each file the server received, in sorted path order, as its list of lines.
     */
    List<List<String>> recebidos() throws Exception {
        List<List<String>> conteudos = new ArrayList<>();
        for (Path arquivo : arquivos(WS.resolve("recebidos"))) {
            conteudos.add(Files.readAllLines(arquivo));
        }
        return conteudos;
    }

    @Test
    void arquivoComVariosRegistrosChegaQuebradoPorRegistroELinhasPorArquivo() throws Exception {
        configurar("Linhas por arquivo=2");
        // Record 10 has three lines and record 20 has one. With two lines per file, record 10
        // splits into [A, B] and [C], and record 20 gives [X]: three files.
        escrever(ENVIAR.resolve("pedidos.txt"), "10|1|Cliente A", "20|1|Produto X", "10|2|Cliente B", "10|3|Cliente C");

        enviar();

        assertEquals(List.of(
                List.of("3.28", "10|1|Cliente A", "10|2|Cliente B"),
                List.of("3.28", "10|3|Cliente C"),
                List.of("3.28", "20|1|Produto X")), recebidos());
        // The send folder must be left empty.
        assertEquals(List.of(), arquivos(ENVIAR));
        // The three split files must be moved to "Enviados Demander"; the filter leaves out any
        // entry ending in pedidos.txt.
        assertEquals(3, arquivos(Path.of("Arquivos", "Enviados Demander")).stream()
                .filter(a -> !a.endsWith("pedidos.txt")).count());
        // A successful send must change the send date saved in the configuration.
        assertNotEquals("Data do ultimo envio no DEMANDER=2000-01-01 00:00:01", linhaDaConfig("Data do ultimo envio no DEMANDER="));
    }

    @Test
    void arquivoEnviadoDuasVezesEIgnoradoPeloHashENoLog() throws Exception {
        escrever(ENVIAR.resolve("pedidos.txt"), "10|1|Cliente A");
        enviar();
        // Same content again, so the second send produces a file with the same hash as the first.
        escrever(ENVIAR.resolve("pedidos.txt"), "10|1|Cliente A");

        enviar();

        List<Path> recebidos = arquivos(WS.resolve("recebidos"));
        // Only the first upload reached the server.
        assertEquals(1, recebidos.size());
        assertEquals(List.of(), arquivos(Path.of("Arquivos", "Enviar Temp")));
        // Both runs left a "10_" file in "Enviados Demander": the one sent and the one skipped.
        List<String> enviados = arquivos(Path.of("Arquivos", "Enviados Demander")).stream()
                .map(a -> a.getFileName().toString()).filter(n -> n.startsWith("10_")).collect(Collectors.toList());
        assertEquals(2, enviados.size());
        // Removing the received name leaves the skipped file, which the log must list after "* "
        // under "Arquivos ignorados.".
        enviados.remove(recebidos.get(0).getFileName().toString());
        assertTrue(log.getText().contains("Arquivos ignorados.") && log.getText().contains("* " + enviados.get(0)), log.getText());
    }

    @Test
    void falhaNoUploadVaiAoLogEOArquivoFicaParaOProximoEnvio() throws Exception {
        // With the server stopped, the upload fails.
        servico.parar();
        escrever(ENVIAR.resolve("pedidos.txt"), "10|1|Cliente A");

        enviar();

        assertTrue(log.getText().contains("Erro ao enviar o arquivo: 10_"), log.getText());
        // The split file stays in "Enviar Temp", to be sent by the next run.
        assertEquals(1, arquivos(Path.of("Arquivos", "Enviar Temp")).size());
    }

    @Test
    void batDePreEnvioRoda() throws Exception {
        // The .bat in "Arquivos BAT/Pre Envio" writes pre_envio.txt into the working folder, which
        // shows that it ran.
        escrever(Path.of("Arquivos BAT", "Pre Envio", "antes.bat"), "@echo off", "echo executado> pre_envio.txt");

        enviar();

        assertEquals(List.of("executado"), Files.readAllLines(Path.of("pre_envio.txt")));
        assertTrue(log.getText().contains("Arquivo .bat executado com sucesso!"), log.getText());
    }

    @Test
    void limpezaRemoveSoOsArquivosMaisVelhosQueOsDiasConfigurados() throws Exception {
        // Cleanup is on, with 5 days of history.
        configurar("Remover arquivos enviados ao DEMANDER antigos (0 para nao ou 1 para sim)=1",
                "Dias de historico dos arquivos enviados ao DEMANDER=5");
        Path enviados = Path.of("Arquivos", "Enviados Demander");
        // Six days old, past the five-day limit: must be deleted.
        Path velho = envelhecer(escrever(enviados.resolve("velho.txt"), "x"), 6);
        // Four days old: must be kept.
        Path recente = envelhecer(escrever(enviados.resolve("recente.txt"), "x"), 4);
        // Sixty days old but in Buscados, outside the cleaned folder: must be kept.
        Path buscadoVelho = envelhecer(escrever(Path.of("Arquivos", "Buscados", "velho.txt"), "x"), 60);
        // Clears the static date, which would otherwise carry over from an earlier run in the same
        // JVM.
        RemocaoArquivosEnviadosAntigos.dataRemocaoArquivosAntigos = null;

        enviar();

        assertEquals(List.of(false, true, true), List.of(Files.exists(velho), Files.exists(recente), Files.exists(buscadoVelho)));
    }

    /** Order line: id in field 1, code in 2, item count in 18. */
    static String pedido(String id, String cod, String qtdeItens) {
        // Fields: 0 is "16", 1 is the id, 2 is the code, 3 to 17 are fifteen "c" fields, 18 is the
        // item count, and the line ends with '|'.
        return "16|" + id + "|" + cod + "|c".repeat(15) + "|" + qtdeItens + "|";
    }

    /** Item line: item code in field 1, order code in 3, order id in 10. */
    static String item(String cod, String codPedido, String idPedido) {
        // Fields: 0 is "17", 1 is the item code, 2 is "x", 3 is the order code, 4 to 9 are six "x"
        // fields, 10 is the order id.
        return "17|" + cod + "|x|" + codPedido + "|x".repeat(6) + "|" + idPedido + "|";
    }

    /** Grade line: item code in field 2. */
    static String grade(String codItem) {
        return "26|g|" + codItem + "|M|";
    }

    @Test
    void pedidosSemItensEItensSemPedidoTambemSaoEnviados() throws Exception {
        escrever(ENVIAR.resolve("pedidos.txt"), pedido("1", "P1", "1"), pedido("2", "P2", ""));
        escrever(ENVIAR.resolve("itens.txt"), item("A", "P3", "3"), grade("A"));
        // An order without item count and an item without order id (matched by the order code) end in empty fields.
        escrever(ENVIAR.resolve("ambos.txt"), pedido("1", "P1", ""), item("A", "P1", ""), item("B", "P2", "2"), grade("B"));

        enviar();

        // ambos.txt arrives whole as one file, item B and grade B included; itens.txt arrives as
        // one file for the item and one for the grade.
        assertEquals(List.of(
                List.of("3.28", pedido("1", "P1", ""), item("A", "P1", ""), item("B", "P2", "2"), grade("B")),
                List.of("3.28", pedido("1", "P1", "1"), pedido("2", "P2", "")),
                List.of("3.28", item("A", "P3", "3")),
                List.of("3.28", grade("A"))), recebidos());
    }

    @Test
    void linhasDeComandoDePedidoEItemVaoNoInicioSemQuebrarOArquivo() throws Exception {
        // The command lines are mixed between the data lines.
        escrever(ENVIAR.resolve("pedidos.txt"), "Comando|16|naoexcluir", pedido("1", "P1", "1"),
                "Comando|17|naoexcluir", item("A", "P1", "1"));

        enviar();

        // Both command lines move to the top, and everything stays in one file.
        assertEquals(List.of(List.of("3.28", "Comando|16|naoexcluir", "Comando|17|naoexcluir",
                pedido("1", "P1", "1"), item("A", "P1", "1"))), recebidos());
        assertEquals(List.of(), arquivos(ENVIAR));
    }

    @Test
    void gradesVaoSoComOPedidoDosSeusItens() throws Exception {
        // Items and grades come in a different order from their orders.
        escrever(ENVIAR.resolve("pedidos.txt"), pedido("1", "P1", "1"), pedido("2", "P2", "1"),
                item("B", "P2", "2"), item("A", "P1", "1"), grade("A"), grade("B"));

        enviar();

        // Regrouped so that each order is followed by its item and then that item's grade.
        assertEquals(List.of(List.of("3.28", pedido("1", "P1", "1"), item("A", "P1", "1"), grade("A"),
                pedido("2", "P2", "1"), item("B", "P2", "2"), grade("B"))), recebidos());
    }

    @Test
    void analiseDeHashEnviaOCorpoComoJson() throws Exception {
        List<String> tipos = new ArrayList<>();
        // Its own HTTP server on a free loopback port records the Content-Type of each request to
        // /ws/analise-hash and answers with no ignored files.
        HttpServer analise = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        analise.createContext("/ws/analise-hash", troca -> {
            tipos.add(troca.getRequestHeaders().getFirst("Content-Type"));
            byte[] resposta = "{\"ignorados\":[]}".getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, resposta.length);
            troca.getResponseBody().write(resposta);
            troca.close();
        });
        analise.start();
        try {
            // Points Host at this server instead of ServidorWebservice.
            configurar("Host=http://localhost:" + analise.getAddress().getPort());
            // The split file is placed directly in "Enviar Temp", so only the hash step runs.
            escrever(Path.of("Arquivos", "Enviar Temp", "10_1.txt"), "3.28", "10|1|Cliente A");

            new ProcessoIgnorarArquivosPorHash().setLote("1").executar();
        } finally {
            // Stopped in finally, so the port is released even when the step throws.
            analise.stop(0);
        }

        // Keeps the media type before any ';' parameter, e.g. "application/json; charset=UTF-8"
        // gives "application/json"; a list of one also means exactly one request was made.
        assertEquals(List.of("application/json"), tipos.stream().map(t -> t.split(";")[0].trim()).collect(Collectors.toList()));
    }

    static Path envelhecer(Path arquivo, int dias) throws Exception {
        // Sets the modification time to now minus the given days and returns the same path.
        return Files.setLastModifiedTime(arquivo, FileTime.from(Instant.now().minus(Duration.ofDays(dias))));
    }
}
