package br.com.fennofen.sincronizador.infraestrutura.Extensions;

public class FormatadorString {

    /** Removes line breaks and tabs, so a value fits in one field of a line. */
    public String removerQuebras(String texto) {
        return texto.replace("\r", "").replace("\n", "").replace("\t", "");
    }
}
