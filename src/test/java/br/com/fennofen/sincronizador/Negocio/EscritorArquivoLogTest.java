/*
 * Runs MyLogger under load. Eight threads each log 50 plain messages and 50 errors with causes at
 * the same time. The test then polls the day's log file until it holds every line or ten seconds
 * pass. Every line must start with a timestamp and match exactly one expected message, so both
 * lost and duplicated lines fail.
 */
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTextArea;

import static org.junit.jupiter.api.Assertions.*;

class EscritorArquivoLogTest {

    @Test
    void cadaMensagemDeVariasThreadsChegaUmaVezAoLogDoDiaComDataEDetalhes() throws Exception {
        PastaDeTrabalho.limpar();
        // The logger must be built, here over a throwaway text area, before any thread logs.
        MyLogger.construirLogger(new JTextArea());
        final int threads = 8, porThread = 50;
        List<Thread> trabalhadores = new ArrayList<>();
        for (int t = 0; t < threads; t++) {
            final int n = t;
            Thread trabalhador = new Thread(() -> {
                for (int i = 0; i < porThread; i++) {
                    MyLogger.exibirMensagemNoLog("aviso " + n + "-" + i);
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
        // The loop polls every 50 ms instead of reading once, so the check does not depend on
        // exactly when the writes reach the file. It stops early once 8 × 50 × 2 = 800 lines are
        // there.
        for (long limite = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < limite; Thread.sleep(50)) {
            linhas = log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : List.of();
            if (linhas.size() >= threads * porThread * 2) break;
        }

        Set<String> esperadas = new HashSet<>();
        for (int n = 0; n < threads; n++) {
            for (int i = 0; i < porThread; i++) {
                esperadas.add("aviso " + n + "-" + i);
                // An error line is the message followed by ". Detalhes: " and the cause's message,
                // for example "erro 3-7. Detalhes: causa 3-7".
                esperadas.add("erro " + n + "-" + i + ". Detalhes: causa " + n + "-" + i);
            }
        }
        // The count is checked before the content, so a missing line fails here even if every line
        // present is valid.
        assertEquals(threads * porThread * 2, linhas.size());
        for (String linha : linhas) {
            assertTrue(linha.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d - .*"), linha);
            // The pattern's length is 22 characters ("dd/MM/yyyy" 10, a space, "HH:mm:ss" 8, " - "
            // 3), which is also the width of the formatted timestamp, so substring leaves only the
            // message. remove returns false for an unexpected line or a second copy of the same
            // line.
            assertTrue(esperadas.remove(linha.substring("dd/MM/yyyy HH:mm:ss - ".length())), linha);
        }
    }
}
