package br.com.fennofen.sincronizador.infraestrutura.exception;

/** A column named in the MongoDB search file that the document does not have. */
public class EValidaExistenciaColunaMongoDB extends Exception {

    public EValidaExistenciaColunaMongoDB(String mensagem) {
        super(mensagem);
    }
}
