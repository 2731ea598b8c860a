/*
 * Runs a batch file through cmd.exe and logs whether it exited with code 0. setArquivo must be
 * called before executar.
 */
package br.com.fennofen.sincronizador.Negocio.ComandosBat;

import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.File;
import java.io.IOException;

public class ExecutorDeArquivosBAT {
	
	private File arquivo;

	public ExecutorDeArquivosBAT setArquivo(File arquivo) {
		this.arquivo = arquivo;
		return this;
	}

	public void executar() throws IOException, InterruptedException {
		// start /wait opens the script in a new console and waits for it to end, so waitFor below
		// blocks until that window finishes.
		String comando = "cmd.exe /c start /wait cmd.exe /c " + "\"" + arquivo.getAbsolutePath() + "\"";
		Process processo = Runtime.getRuntime().exec(comando);
		int exitCode = processo.waitFor();
		
		if (exitCode == 0) {
			MyLogger.exibirMensagemNoLog("Arquivo .bat executado com sucesso!");
		} else {
			MyLogger.exibirMensagemNoLog("Falha ao executar arquivo .bat");
		}
	}
}
