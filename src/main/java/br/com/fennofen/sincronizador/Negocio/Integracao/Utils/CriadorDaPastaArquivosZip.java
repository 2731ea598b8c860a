/*
 * Moves a downloaded ZIP file into a folder of its own, named after the file, under the ZIP
 * archive directory. The caller must set the file with setArquivoZipBuscado before calling
 * criarPastaEMoverArquivoZip.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.Utils;

import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;

import java.io.File;

public class CriadorDaPastaArquivosZip {

	/**
	 * Must be set before criarPastaEMoverArquivoZip runs, because its name is read without a null
	 * check.
	 */
	private File arquivoZipBuscado;
	
	public CriadorDaPastaArquivosZip setArquivoZipBuscado(File arquivoZipBuscado) {
		this.arquivoZipBuscado = arquivoZipBuscado;
		return this;
	}
	
	public void criarPastaEMoverArquivoZip() throws Exception {

		// The folder takes the file's full name, extension included, so "x.zip" ends up in the
		// folder DIR_PASTA_ARQUIVOS_ZIP/x.zip/.
		String nome = arquivoZipBuscado.getName();
		File pasta = new File(Const.DIR_PASTA_ARQUIVOS_ZIP + File.separatorChar + nome);
		// mkdirs also creates any missing parent directories; an existing folder is reused.
		if (!pasta.exists()){
			pasta.mkdirs();
		}
		FileUtils.moverArquivo(arquivoZipBuscado, pasta);
		// The log shows the fixed label "Arquivos Zip" rather than the full destination path.
		MyLogger.exibirMensagemNoLog(String.format("Arquivo %s movido para a pasta: %s", nome, "Arquivos Zip"));
	}
}
