/*
 * Runs a one-time migration from older properties files in the working directory into Configuracao
 * and then saves the configuration. The config file is read before the connection file. Each file
 * is skipped if absent and renamed after it is applied, so later runs find nothing to migrate.
 */
package br.com.fennofen.sincronizador.Negocio.AtualizacaoDeVersao;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class VerificadorDeAtualizacao {
	
	public void executar() {
		// An exception from reading or applying either file skips the final salvar. The exception
		// is only passed to MyLogger and is not rethrown.
		try {
			lerArquivoConfig_Old();
			lerArquivoConexao_Old();
			
			Configuracao.getInstance().salvar();
		}catch(Exception e) {
			MyLogger.enviarAoSentry(e);
		}
	}

	private void lerArquivoConfig_Old() throws FileNotFoundException, IOException {
		File arquivoConfig = new File("config.properties");
		
		if(!arquivoConfig.exists()) {
			return;
		}
		
		List<String> listaConfig = new LeitorTxt().setArquivo(arquivoConfig).executar();
		new AtualizadorConfig().setLista(listaConfig).executar();
		// Renaming after applying keeps the old content under a new name and makes the exists
		// check above fail on later runs.
		renomearArquivo(arquivoConfig, "config_Old.properties");
	}
	
	private void lerArquivoConexao_Old() throws FileNotFoundException, IOException {
		File arquivoConexao = new File("conexao.properties");
		
		if(!arquivoConexao.exists()) {
			return;
		}
		
		List<String> listaConexao = new LeitorTxt().setArquivo(arquivoConexao).executar();
		new AtualizadorConexao().setLista(listaConexao).executar();
		renomearArquivo(arquivoConexao, "conexao_Old.properties");
	}

	private void renomearArquivo(File arquivo, String nome) {
		File file = new File(nome);
		arquivo.renameTo(file);
	}

}
