package br.com.fennofen.sincronizador.Negocio;

import br.com.fennofen.sincronizador.PastaDeTrabalho;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class EscritorArquivoLogTest {

    @Test
    void linhasDeVariasThreadsChegamAoLogDoDiaComSeusDetalhes() throws Exception {
        PastaDeTrabalho.limpar();
        final int threads = 8, porThread = 50;
        List<Thread> trabalhadores = new ArrayList<>();
        for (int t = 0; t < threads; t++) {
            final int n = t;
            Thread trabalhador = new Thread(() -> {
                for (int i = 0; i < porThread; i++) {
                    MyLogger.exibirErroCompletoNoLog("erro " + n + "-" + i, new Exception("causa " + n + "-" + i));
                }
            });
            trabalhadores.add(trabalhador);
            trabalhador.start();
        }
        for (Thread trabalhador : trabalhadores) {
            trabalhador.join();
        }

        File log = new File(Diretorio.obterDiretorioPadraoPastaLogs(), "Log_" + DateUtils.dateToString(DateUtils.getNow()) + ".txt");
        List<String> linhas = List.of();
        for (long limite = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < limite; Thread.sleep(50)) {
            linhas = log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : List.of();
            if (linhas.size() >= threads * porThread * 2) break;
        }

        assertEquals(threads * porThread * 2, linhas.size());
        for (int i = 0; i < linhas.size(); i += 2) {
            assertTrue(linhas.get(i).startsWith("erro "), linhas.get(i));
            assertEquals("Detalhes: causa " + linhas.get(i).substring("erro ".length()), linhas.get(i + 1));
        }
    }
}
