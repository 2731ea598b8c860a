/*
 * Tells whether a text file holds at least one non-empty line. Callers set the file with
 * setArquivo, then executar reads lines until it finds the first non-empty one.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class VerificadorConteudoEmArquivo {
    private File arquivo;
    // Fica verdadeiro quando o arquivo tem ao menos uma linha não vazia
    private boolean temConteudo = false;

    public VerificadorConteudoEmArquivo setArquivo(File arquivo) {
        this.arquivo = arquivo;
        return this;
    }

    /**
     * Any failure, such as a missing file, is logged, and the flag's current value is returned.
     * temConteudo is never reset, so once true it stays true on this instance.
     */
    public boolean executar() {
        try {
            verificar();
            return temConteudo;

        } catch (Exception e) {
            MyLogger.enviarAoSentry(e);
            return temConteudo;
        }
    }

    private void verificar() throws FileNotFoundException, IOException {
        try (BufferedReader leitor = new BufferedReader(new FileReader(arquivo))) {
            String linha = "";
            while ((linha = leitor.readLine()) != null) {
                // A line of only spaces counts as content; only "" is skipped.
                if (!linha.equals("")) {
                    temConteudo = true;
                    return;
                }
            }
        }
    }
}
