/*
 * Decides whether a downloaded file holds data past its header. executar scans the file, then
 * passes the date read from it to SalvadorDataHoraUltimaBusca, which saves it only for a valid
 * file, and returns the verdict.
 */
package br.com.fennofen.sincronizador.Negocio.ProcessosUtils;

import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class VerificadorTamanhoArquivoBaixado {
    private boolean arquivoValido;
    private String caminhoArquivo;
    private String dataHora;

    public VerificadorTamanhoArquivoBaixado setCaminhoArquivo(String caminhoArquivo) {
        this.caminhoArquivo = caminhoArquivo;
        return this;
    }

    public boolean executar() throws IOException {

        this.verificarTamanho();
        new SalvadorDataHoraUltimaBusca()
                .setDataHora(this.dataHora)
                .setPrecisaSalvar(this.arquivoValido)
                .executar();

        return this.arquivoValido;
    }

    private void verificarTamanho() throws FileNotFoundException, IOException {
        if (this.caminhoArquivo.isEmpty()) {
            this.arquivoValido = false;
            return;
        }

        // A missing file throws here, before the try, and reaches the caller of executar.
        BufferedReader leitor = new BufferedReader(new FileReader(this.caminhoArquivo));
        try {
            // A third line is read with numeroLinhas at 3, so only files of three or more lines
            // are valid.
            int numeroLinhas = 1;
            String linha = "";
            while ((linha = leitor.readLine()) != null) {
                if (numeroLinhas > 2) {
                    this.arquivoValido = true;
                    break;
                }

                if (linha.startsWith("DADOS_SINCRONIZACAO")) {
                    String[] posicao = linha.split("\\|");
                    // Field 3 holds the date; optional fields 4 and 5 overwrite the static update
                    // URLs in Const.
                    this.dataHora = posicao[3];
                    if (posicao.length > 4) {
                        Const.urlAtualizadorDeVersao = posicao[4];
                    }
                    if (posicao.length > 5) {
                        Const.urlNovaVersaoSincronizador = posicao[5];
                    }
                }

                numeroLinhas++;
            }
        } catch (Exception e) {
            // Read errors, such as a header with fewer than four fields, go to Sentry and leave
            // the verdict as it was.
            MyLogger.enviarAoSentry(e);
        } finally {
            leitor.close();
        }
    }
}
