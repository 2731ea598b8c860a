/*
 * Reads text files line by line in the charset that Utils.obterEncodeDoArquivo detects, falling
 * back to UTF-8. executar returns every line of the configured file and returns null when the file
 * is missing. It sends read errors to Sentry and still returns the lines read before the error.
 * getListByLinesStartWith keeps only lines with a given prefix and lets errors reach its caller.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LeitorTxt {

    private File arquivo;

    public LeitorTxt setArquivo(File arquivo) {
        this.arquivo = arquivo;
        return this;
    }

    public List<String> executar() throws IOException {
        // Null signals a missing file, which callers can tell apart from the empty list returned
        // for an empty file.
        if (this.arquivo == null || !this.arquivo.exists()) return null;
        List<String> lista = new ArrayList<>();

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = abrir(this.arquivo);

            String str;
            // readLine strips the line terminators, so the stored lines carry no trailing \r or
            // \n.
            while ((str = bufferedReader.readLine()) != null) {
                lista.add(str);
            }
            bufferedReader.close();
        }catch (UnsupportedEncodingException e) {
            MyLogger.enviarAoSentry(e);
        }catch (IOException e) {
            MyLogger.enviarAoSentry(e);
        } catch (Exception e) {
            MyLogger.enviarAoSentry(e);
        } finally {
            if (bufferedReader != null) bufferedReader.close();
        }
        return lista;
    }

    /**
     * Opens the file in the charset detected in it, or UTF-8 when none is detected.
     */
    public static BufferedReader abrir(File file) throws IOException {
        String encoding = Utils.obterEncodeDoArquivo(file);

        // An empty detected encoding selects UTF-8. An unknown charset name makes
        // InputStreamReader throw UnsupportedEncodingException.
        return new BufferedReader(new InputStreamReader ( Files.newInputStream( file.toPath()), encoding.isEmpty() ? "UTF-8" : encoding));
    }

    /**
     * Reads in the charset detected in the file, like executar. The prefix match is
     * case-sensitive, and errors propagate.
     */
    public List<String> getListByLinesStartWith(File file, String inicio) throws Exception {
        List<String> linhas = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = abrir(file);
            String linha;
            while ((linha = bufferedReader.readLine()) != null) {
                // Example: inicio "H|" keeps "H|001" but drops "h|001".
                if (linha.startsWith(inicio)) {
                    linhas.add(linha);
                }
            }
            bufferedReader.close();
        } finally {
            if (bufferedReader != null) bufferedReader.close();
        }
        return linhas;
    }

}
