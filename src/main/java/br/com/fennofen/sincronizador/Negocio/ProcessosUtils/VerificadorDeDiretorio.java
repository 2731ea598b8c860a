/*
 * When the path in diretorio does not exist and criarDiretorio is true, calls File.createNewFile
 * on that path; otherwise it does nothing. Exceptions raised in the check are shown as an alert
 * instead of being thrown.
 */
package br.com.fennofen.sincronizador.Negocio.ProcessosUtils;

import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.File;

public class VerificadorDeDiretorio {
    private String diretorio;
    private boolean criarDiretorio;

    public VerificadorDeDiretorio setDiretorio(String diretorio) {
        this.diretorio = diretorio;
        return this;
    }

    public VerificadorDeDiretorio setCriarDiretorio(boolean criarDiretorio) {
        this.criarDiretorio = criarDiretorio;
        return this;
    }

    public void executar() {
        this.verificar();
    }

    private void verificar() {
        File file = new File(this.diretorio);
        try {
            if (!file.exists()) {
                if (this.criarDiretorio) {
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
            MyLogger.mostrarAlerta(e.getLocalizedMessage());
        }
    }
}
