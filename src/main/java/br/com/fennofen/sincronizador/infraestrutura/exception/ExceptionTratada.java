package br.com.fennofen.sincronizador.infraestrutura.exception;

/** An expected error: its message is shown to the user as it is. */
public class ExceptionTratada extends Exception {

    public ExceptionTratada(String mensagem) {
        super(mensagem);
    }

    public String obterMensagem() {
        return getMessage();
    }
}
