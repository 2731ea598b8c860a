/*
 * Pairs a file name and a podeQuebrar flag with a list of lines, which the constructor starts with
 * the given line.
 */
package br.com.fennofen.sincronizador.Negocio.ProcessosUtils;

import java.util.ArrayList;
import java.util.List;

class LinhaArquivos {

    public String nomeArquivo;
    public List<String> linhas = new ArrayList<>();
    public boolean podeQuebrar;

    public LinhaArquivos(String nomeArquivo, String linha, boolean podeQuebrar) {
        this.nomeArquivo = nomeArquivo;
        this.linhas.add(linha);
        this.podeQuebrar = podeQuebrar;
    }

}
