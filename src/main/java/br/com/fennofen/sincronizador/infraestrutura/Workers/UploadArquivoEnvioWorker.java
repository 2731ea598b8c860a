/*
 * Sends one file to the configured upload web service as a multipart POST on a background thread.
 * Callback, file, batch and progress bar are set through chained setters, and setProgressBar also
 * registers the listener that moves the bar. executar shows the bar and then starts the worker.
 * The request carries the token, the version, the batch, the MAC address, the file's MD5 when it
 * is non-empty, and the file part. Upload progress flows from MyFileBody into setProgress and the
 * bar text. A status from 200 to 399 records the current date as the last send date in
 * Configuracao; any other status becomes an exception that the callback receives.
 */
package br.com.fennofen.sincronizador.infraestrutura.Workers;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Config.MyFileBody;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.MD5.CriadorMD5;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.NetworkInfoUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class UploadArquivoEnvioWorker extends SwingWorker<Void, Void>{

	private ICallbackUploadArquivoEnvio callback;
	private File arquivoParaEnvio;
	/**
	 * Sent as the "lote" text field of the request.
	 */
	private String loteDoFluxo;
	private JProgressBar progressBar;
		
	public UploadArquivoEnvioWorker setCallback(ICallbackUploadArquivoEnvio callback) {
        this.callback = callback;
        return this;
    }
	
	public UploadArquivoEnvioWorker setArquivoParaEnvio(File arquivoParaEnvio) {
		this.arquivoParaEnvio = arquivoParaEnvio;
		return this;
	}
	
	public UploadArquivoEnvioWorker setLoteDoFluxo(String loteDoFluxo) {
		this.loteDoFluxo = loteDoFluxo;
		return this;
	}
	
	public UploadArquivoEnvioWorker setProgressBar(JProgressBar progressBar) {
		this.progressBar = progressBar;
		
		 //propertyChangeListener to the worker
        addPropertyChangeListener((PropertyChangeEvent pcEvt) -> {
            if ("progress".equals(pcEvt.getPropertyName())) {
                this.progressBar.setValue((Integer) pcEvt.getNewValue());
            } else {
                if (pcEvt.getNewValue() == StateValue.DONE) {
                    try {
                        get();
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
		
        return this;
	}
	
	/**
	 * setProgressBar must be called first, because this dereferences the bar. The bar is shown on
	 * the calling thread before the background work starts.
	 */
	public void executar() throws Exception {
		this.progressBar.setVisible(true);
		this.execute();
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		
		try {
            // sucesso runs only when enviarAoWebservice returns normally, that is, on a 2xx or 3xx
            // status. An exception thrown by sucesso itself is also passed to onOcorreuErro.
            enviarAoWebservice();
            callback.sucesso();
        } catch (Exception e) {
            callback.onOcorreuErro(e);
        }
		
		// The bar is hidden after success or handled failure. If onOcorreuErro throws, this line
		// is skipped and the exception reaches get(). It waits for the Swing thread, so the bar is
		// hidden before the caller sees the worker done and shows it for the next file.
		SwingUtilities.invokeAndWait(() -> this.progressBar.setVisible(false));
        return null;
	}

	 /**
     * Esse metodo tem a função de enviar o arquivo de envio configurado neste worker ao Webservice.
     * @throws Exception 
     */
    private void enviarAoWebservice() throws Exception{
        
        MyLogger.exibirMensagemDetalhadaNoLog("Iniciando a montagem do request.");
        
        //url do webservice
        CloseableHttpClient client = HttpClientBuilder.create().build();
        String url = Configuracao.getInstance().getURLWebserviceDeEnvio();
                
        MyLogger.exibirMensagemDetalhadaNoLog("A url do WS Ã© " + url + ".");
        
        HttpPost post = new HttpPost(url);
        
        
        // The connect timeout is fixed at 10000 ms. The socket timeout comes from configuration
        // and is logged in milliseconds below.
        RequestConfig params = RequestConfig.custom()
                .setConnectTimeout(10000)           
                .setSocketTimeout(Configuracao.getInstance().obterTimeoutConexaoWS()).build();
        
        MyLogger.exibirMensagemDetalhadaNoLog("ConnectTimeout Ã© de 10000 milis.");
        MyLogger.exibirMensagemDetalhadaNoLog("SocketTimeout Ã© de " + Configuracao.getInstance().obterTimeoutConexaoWS() + " milis.");
        
        post.setConfig(params);
        post.setHeader("User-Agent", Utils.obterUserAgent());
        
        //Atribuindo os parametros de conexao.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        
        //adicionando uma string de informação junto com o arquivo, caso necessário.
        builder.addTextBody("token",Configuracao.getInstance().obterToken());
        builder.addTextBody("versao",Const.versaoSincronizador);
        builder.addTextBody("lote", loteDoFluxo);
        builder.addTextBody("mac", NetworkInfoUtils.getMacAddress());
        
        MyLogger.exibirMensagemDetalhadaNoLog("Criando MD5 do arquivo");
        String hashArquivo = new CriadorMD5()
    		.setArquivo(arquivoParaEnvio)
    		.executar();
        
        // When the hash comes back empty, the hashArquivo field is left out of the request.
        if(!hashArquivo.isEmpty()) {
        	builder.addTextBody("hashArquivo", hashArquivo);
        }
        
        //adicionando o arquivo de envio ao request que será encaminhado ao webservice.
        MyFileBody fileBody = new MyFileBody(arquivoParaEnvio, (valor) -> { 
        	this.setProgress(valor);
        	SwingUtilities.invokeLater(() -> progressBar.setString(valor + "%"));
        });
        builder.addPart("arquivo", fileBody); 
        		
        HttpEntity multipart = builder.build();
        post.setEntity(multipart);
        
        // Enviando o arquivo ao WS.
        try {
            MyLogger.exibirMensagemDetalhadaNoLog("Iniciando client.execute(post)");
            HttpResponse response = client.execute(post);
            MyLogger.exibirMensagemDetalhadaNoLog("Finalizado client.execute(post)");
            
            HttpEntity resEntity = response.getEntity();
           
            int statusCode = response.getStatusLine().getStatusCode();
            MyLogger.exibirMensagemDetalhadaNoLog("Status code recebido " + statusCode + ".");

            // Redirect statuses count as success too. The trimmed response body is logged together
            // with the file name.
            if (statusCode >= 200 && statusCode < 400) {
            	
            	String mensagem = String.format("%s. Arquivo: %s", EntityUtils.toString(resEntity).trim(), arquivoParaEnvio.getName());
            	MyLogger.exibirMensagemNoLog(String.format("Retorno do Webservice: %s", mensagem)); 

            	// Grava a data atual como data do último envio.
            	String data = DateUtils.dateTimeToString(DateUtils.getNow());
            	// The last send date is saved only on a success status. It is set in Configuracao
            	// before salvar is called.
            	Configuracao.getInstance().salvarDataUltimoEnvioDemander(data);
            	Configuracao.getInstance().salvar();
            	
            	                      
            } else {        
                // The message includes the status code and the trimmed body. It reaches
                // onOcorreuErro through the catch in doInBackground, so sucesso is not called.
                throw new Exception(String.format("Falha ao processar o arquivo no servidor. StatusCode: %d.\n%s",
                    statusCode, EntityUtils.toString(resEntity).trim()));
                        
            } 
        } finally {
            // The client is closed after every request, whether the status was accepted, rejected,
            // or the call threw.
            client.close();
        }
    }
}
