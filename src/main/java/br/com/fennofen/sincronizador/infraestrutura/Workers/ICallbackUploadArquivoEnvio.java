/*
 * Callbacks the upload worker invokes on failure or on success.
 */
package br.com.fennofen.sincronizador.infraestrutura.Workers;

public interface ICallbackUploadArquivoEnvio {

	void onOcorreuErro(Exception e) throws Exception;
	void sucesso() throws Exception;
	
}
