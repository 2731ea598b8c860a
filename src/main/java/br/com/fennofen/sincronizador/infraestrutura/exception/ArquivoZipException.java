package br.com.fennofen.sincronizador.infraestrutura.exception;

/** A fetched zip that is empty, corrupt or unreadable. */
public class ArquivoZipException extends Exception {

    public ArquivoZipException(String mensagem) {
        super(mensagem);
    }
}
