package br.com.fennofen.sincronizador.Negocio.Processos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ProcessoEnvioTest extends CicloComWebservice {

    static final Path ENVIAR = Path.of("Arquivos", "Enviar");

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
        escrever(ENVIAR.resolve("pedidos.txt"), "10|1|Cliente A", "20|1|Produto X", "10|2|Cliente B", "10|3|Cliente C");

        enviar();

        assertEquals(List.of(
                List.of("3.28", "10|1|Cliente A", "10|2|Cliente B"),
                List.of("3.28", "10|3|Cliente C"),
                List.of("3.28", "20|1|Produto X")), recebidos());
        assertEquals(List.of(), arquivos(ENVIAR));
        assertEquals(3, arquivos(Path.of("Arquivos", "Enviados Demander")).stream()
                .filter(a -> !a.endsWith("pedidos.txt")).count());
        assertNotEquals("Data do ultimo envio no DEMANDER=2000-01-01 00:00:01", linhaDaConfig("Data do ultimo envio no DEMANDER="));
    }

    @Test
    void arquivoEnviadoDuasVezesEIgnoradoPeloHashENoLog() throws Exception {
        escrever(ENVIAR.resolve("pedidos.txt"), "10|1|Cliente A");
        enviar();
        escrever(ENVIAR.resolve("pedidos.txt"), "10|1|Cliente A");

        enviar();

        List<Path> recebidos = arquivos(WS.resolve("recebidos"));
        assertEquals(1, recebidos.size());
        assertEquals(List.of(), arquivos(Path.of("Arquivos", "Enviar Temp")));
        List<String> enviados = arquivos(Path.of("Arquivos", "Enviados Demander")).stream()
                .map(a -> a.getFileName().toString()).filter(n -> n.startsWith("10_")).collect(Collectors.toList());
        assertEquals(2, enviados.size());
        enviados.remove(recebidos.get(0).getFileName().toString());
        assertTrue(log.getText().contains("Arquivos ignorados.") && log.getText().contains("* " + enviados.get(0)), log.getText());
    }

    @Test
    void falhaNoUploadVaiAoLogEOArquivoFicaParaOProximoEnvio() throws Exception {
        servico.parar();
        escrever(ENVIAR.resolve("pedidos.txt"), "10|1|Cliente A");

        enviar();

        assertTrue(log.getText().contains("Erro ao enviar o arquivo: 10_"), log.getText());
        assertEquals(1, arquivos(Path.of("Arquivos", "Enviar Temp")).size());
    }

    @Test
    void batDePreEnvioRoda() throws Exception {
        escrever(Path.of("Arquivos BAT", "Pre Envio", "antes.bat"), "@echo off", "echo executado> pre_envio.txt");

        enviar();

        assertEquals(List.of("executado"), Files.readAllLines(Path.of("pre_envio.txt")));
        assertTrue(log.getText().contains("Arquivo .bat executado com sucesso!"), log.getText());
    }

    @Test
    void limpezaRemoveSoOsArquivosMaisVelhosQueOsDiasConfigurados() throws Exception {
        configurar("Remover arquivos enviados ao DEMANDER antigos (0 para nao ou 1 para sim)=1",
                "Dias de historico dos arquivos enviados ao DEMANDER=5");
        Path enviados = Path.of("Arquivos", "Enviados Demander");
        Path velho = envelhecer(escrever(enviados.resolve("velho.txt"), "x"), 6);
        Path recente = envelhecer(escrever(enviados.resolve("recente.txt"), "x"), 4);
        Path buscadoVelho = envelhecer(escrever(Path.of("Arquivos", "Buscados", "velho.txt"), "x"), 60);
        RemocaoArquivosEnviadosAntigos.dataRemocaoArquivosAntigos = null;

        enviar();

        assertEquals(List.of(false, true, true), List.of(Files.exists(velho), Files.exists(recente), Files.exists(buscadoVelho)));
    }

    static Path envelhecer(Path arquivo, int dias) throws Exception {
        return Files.setLastModifiedTime(arquivo, FileTime.from(Instant.now().minus(Duration.ofDays(dias))));
    }
}
