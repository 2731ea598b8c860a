package br.com.fennofen.sincronizador.infraestrutura.Workers;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.MD5.CriadorMD5;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Escritor;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;
import br.com.fennofen.sincronizador.infraestrutura.Utils.NetworkInfoUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;
import br.com.fennofen.sincronizador.infraestrutura.exception.ExceptionTratada;

import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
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

public class DownloadArquivoBuscaWorker extends SwingWorker<Void, Void> {

	private ICallbackDownloadArquivoBusca callback;
	private JProgressBar progressBar;
	private boolean isBuscaManual = false;
	
	public DownloadArquivoBuscaWorker setCallback(ICallbackDownloadArquivoBusca callback) {
        this.callback = callback;
        return this;
    }
	
	public DownloadArquivoBuscaWorker setBuscaManual(boolean isBuscaManual) {
		this.isBuscaManual = isBuscaManual;
		return this;
	}
	
	public DownloadArquivoBuscaWorker setProgressBar(JProgressBar progressBar) {
		this.progressBar = progressBar;
		
		 //propertyChangeListener to the worker
        addPropertyChangeListener((PropertyChangeEvent pcEvt) -> {
            if ("progress".equals(pcEvt.getPropertyName())) {
                this.progressBar.setValue((Integer) pcEvt.getNewValue());
            } else {
                // get() rethrows, inside an ExecutionException, whatever escaped doInBackground.
                // Since doInBackground catches everything, only exceptions thrown by the callbacks
                // reach this point.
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
	
	public void executar() throws Exception {
		// setProgressBar must run before this, otherwise progressBar is null. A SwingWorker runs
		// only once, so each download needs a new instance.
		this.progressBar.setVisible(true);
		this.execute();
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		try {
	    	// An empty URL from a failed request makes new URL throw MalformedURLException, which
	    	// baixarArquivo turns into ExceptionTratada and which then reaches onOcorreuErro.
	    	String url = obterUrlS3DoArquivo();
	    	String path = baixarArquivo(url);
            // The callbacks run on the worker thread, not on the event dispatch thread.
            callback.aposBaixarArquivo(path);
	    }
	    catch (UnknownHostException u) {
	    	// A missing host is reported as having no internet connection, with the original
	    	// message appended.
	    	callback.onOcorreuErro(new Exception("Sem conexÃ£o com a internet. " + u.getMessage()));
		}
	    catch(Exception e) {
	    	callback.onOcorreuErro(e);
	    }
		
        return null;
	}

	@Override
    protected void done() {
        super.done();        
    }
	
	public String baixarArquivo(String url) throws Exception {
        
        FileOutputStream fos = null;
        File arquivoBaixado = null;
        
        try {
        	URL urlDoArquivoNoS3 = new URL(url);
        	
        	// Pegando o cabeÃ§alho do arquivo
        	URLConnection conn = urlDoArquivoNoS3.openConnection();
        	String header = conn.getHeaderField("ETag");
        	String md5NoS3 = "";
        	
        	// The ETag with its quotes and other symbols stripped, e.g. "\"abc123\"" becomes
        	// abc123. When the header is absent, the hash check below is skipped.
        	if(!Utils.isEmpty(header)) {
        		// Removendo todos os caracteres especiais
        		md5NoS3 = header.replaceAll("[^a-zA-Z0-9]", "");
        	}
        	
        	// Pegando o nome do arquivo que vem pela URL.
            String[] dadosArquivo;
            
            // getFile includes the query string, so "/download?arquivo=dados.txt" gives
            // "dados.txt". Without "arquivo=", the last path segment is used. An empty path gives
            // "" and is rejected below.
            if(urlDoArquivoNoS3.getFile().contains("arquivo=")) {
            	dadosArquivo = urlDoArquivoNoS3.getFile().split("arquivo=");
            }
            else {
            	dadosArquivo = urlDoArquivoNoS3.getFile().split("/");
            }
            
            String nomeArquivo = dadosArquivo[(dadosArquivo.length - 1)];
            
            // This stops names such as "../x.txt" from writing outside the target folder.
            if (!isNomeDeArquivoSimples(nomeArquivo)) {
            	throw new Exception(String.format("Nome de arquivo invÃ¡lido recebido na URL: '%s'.", nomeArquivo));
            }
            
            // This tests the whole path plus query, so a name passed in "arquivo=" counts too.
            boolean isArquivoTxt = urlDoArquivoNoS3.getFile().endsWith(".txt");                       
            // Criando o caminho absoluto de onde o arquivo serÃ¡ salvo.
            String caminho = "";
            
            // TXT files that will be converted are downloaded into the Convertidos folder.
            // Everything else goes into BuscadosTemp. Either way the file is moved to Buscados
            // afterwards.
            if (Configuracao.getInstance().precisaConverterArquivoBusca() 
            		&& isArquivoTxt) {
            	caminho = new Diretorio().obterDiretorioPadraoPastaConvertidos() + File.separatorChar + nomeArquivo;
            }
            else {
            	caminho = new Diretorio().obterDiretorioPadraoPastaBuscadosTemp() + File.separatorChar + nomeArquivo;
            }
            
            // Antes de iniciar o download Ã© necessÃ¡rio salvar na tela o nome do arquivo que estÃ¡ sendo baixado.
            callback.atualizarInformacaoNaTela(nomeArquivo);
            
            // Baixando o arquivo pela mesma conexão que deu o ETag.
            HttpURLConnection connection = (HttpURLConnection) conn;
            // getContentLength is -1 when the length is unknown or too large for an int.
            long filesize = connection.getContentLength();           
            long totalDataRead   = 0;
                        
            try(BufferedInputStream in = new BufferedInputStream(connection.getInputStream())) {

                // fos is held outside the try so that finally can close it even if the
                // BufferedOutputStream was never built.
                fos = new FileOutputStream(caminho);                
                // Set as soon as the file is created, so a failed transfer deletes the partial file.
                arquivoBaixado = new File(caminho);

                try (BufferedOutputStream bout = new BufferedOutputStream(fos, 1024)) {
                    byte data[] = new byte[1024];
                    int i;
                    
                    while ((i = in.read(data, 0, 1024)) >= 0) {
                        totalDataRead = totalDataRead + i;
                        bout.write(data, 0, i);
                                                
                        // Tamanho desconhecido (-1) ou zero: sem percentual
                        if (filesize > 0) {
                            // The multiplication is done in long to avoid overflow, e.g. 512 of
                            // 2048 bytes gives 25.
                            long percent = (totalDataRead * 100) / filesize;
                            this.setProgress((int) percent);
                            SwingUtilities.invokeLater(() -> progressBar.setString(percent + "%"));
                        }
                    }
                }
            }
            fos.close();                       
            
            if (!arquivoBaixado.exists()) {
            	throw new Exception(String.format("Erro ao baixar arquivo %s.\n"
                    + "Arquivo nÃ£o foi encontrado ou nÃ£o foi gravado na pasta '%s'. \n"
                    + "Este arquivo serÃ¡ recebido novamente no prÃ³ximo processo de busca.", nomeArquivo, caminho));
            }
            
            // Verificando se o arquivo baixado do S3 realmente estÃ¡ completo.        
            String md5ArquivoBaixado = new CriadorMD5().setArquivo(arquivoBaixado).executar();
            
            // The file is rejected only when the server sent an ETag and it differs from the local
            // MD5.
            if (!Utils.isEmpty(md5NoS3) && (!md5NoS3.equals(md5ArquivoBaixado))) {
                throw new Exception(String.format("Erro ao baixar arquivo %s.\n"
                    + "A hash do arquivo buscado '%s' Ã© diferente da hash do arquivo no S3 '%s'.\n"
                    + "Este arquivo serÃ¡ recebido novamente no prÃ³ximo processo de busca.", 
                    nomeArquivo, md5ArquivoBaixado, md5NoS3));
            }                       
                        
            // Movendo o arquivo da pasta temporÃ¡ria para a pasta onde o sincronizador 
            // lÃª os arquivos da busca.
            String pathDestinoFinal = Diretorio.obterDiretorioPadraoPastaBuscados() + File.separatorChar + nomeArquivo;
            File arquivoDestino = new File(pathDestinoFinal);
            // The final file must land in Buscados, the folder the sincronizador reads.
            FileUtils.moverArquivo(arquivoBaixado, arquivoDestino);     
            
            // Converter arquivo recÃ©m baixado.
            // Se configurado para isso, colocar o arquivo que jÃ¡ estÃ¡ na pasta Buscados 
            // e movÃª-lo-os para uma pasta de arquivos convertidos.
            // depois convertÃª-lo para o 'encode' configurado e salvÃ¡-lo na pasta Buscados.
            if(Configuracao.getInstance().precisaConverterArquivoBusca() 
            		&& isArquivoTxt) {
                // This runs after the move, so it acts on the copy already in Buscados.
                converterArquivo(arquivoDestino);
            }
                                    
			return pathDestinoFinal;
        } 
        catch (MalformedURLException mUrlEx) {
        	// arquivoBaixado is set once the file is created, so this cleanup also covers a failed
        	// transfer.
        	if (arquivoBaixado != null && arquivoBaixado.exists()) {
                arquivoBaixado.delete();
            }
        	throw new ExceptionTratada(mUrlEx.getMessage());
        }
        catch(Exception ex) {
        	if (arquivoBaixado != null && arquivoBaixado.exists()) {
                arquivoBaixado.delete();
            }
        	throw ex;
        }
        finally {
            if (fos != null) {
                fos.close();
            }
        }
    }
	
	/**
	 * The name is accepted only if it is non-empty, is neither "." nor "..", and contains no
	 * directory part.
	 */
	private static boolean isNomeDeArquivoSimples(String nome) {
		return !nome.isEmpty()
				&& !".".equals(nome)
				&& !"..".equals(nome)
				&& new File(nome).getName().equals(nome);
	}
	
	/**
	 * Moves the original file to Convertidos under "<name>_<encode>" and rewrites its lines into
	 * Buscados in the configured charset.
	 */
	private void converterArquivo(File arquivoOriginal) throws Exception {
        
        // Fazer a leitura do arquivo original.
        List<String> lista = new LeitorTxt().setArquivo(arquivoOriginal).executar();
        
        // Only .txt files reach this method, so a dot always exists. For example "dados.txt" with
        // encode UTF-8 gives "dados" and "dados_UTF-8".
        String nomeArquivoOriginal = arquivoOriginal.getName().substring(0, arquivoOriginal.getName().lastIndexOf('.'));
        String nomeArquivoConvertido = nomeArquivoOriginal + "_" + Configuracao.getInstance().obterEncodeArquivoDeBusca();
        
        // MoverArquivo original para a pasta de Convertidos.
        String pathDestinoConvertido = new Diretorio().obterDiretorioPadraoPastaConvertidos() 
        		+ File.separatorChar + nomeArquivoConvertido;
        
        File fileDestinoConvertidos = new File(pathDestinoConvertido);
        // The content was read above, before the file leaves Buscados.
        FileUtils.moverArquivo(arquivoOriginal, fileDestinoConvertidos);
        
        new Escritor()
        	.comConteudo(lista)
        	.comNomeArquivo(nomeArquivoOriginal)
        	.noDiretorio(Diretorio.obterDiretorioPadraoPastaBuscados())
        	.setCharsetDeEscrita(Configuracao.getInstance().obterEncodeArquivoDeBusca())
        	.semSobrescreverConteudo()
        	.podeExibirErroNoLog()
        	.gravar();
    }
	
	/**
	 * Este método tem a função de conectar-se ao WS de busca e de retornar a URL do S3 do arquivo que deverá ser baixado.
	 * @return URL de download do S3
	 * @throws Exception
	 */
	private String obterUrlS3DoArquivo() throws Exception {
		
		// Carregando as configurações do sincronizador.
        CloseableHttpClient client = HttpClientBuilder.create().build();
        String url = Configuracao.getInstance().getURLWebserviceDeBusca();
        
        HttpPost post = new HttpPost(url);
        
        // Atibuindo o header.
        post.setHeader("User-Agent", Utils.obterUserAgent());
        
        // Atribuindo os parâmetros de conexão.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        
        // Atribuindo informações ao request.
        builder.addTextBody("token", Configuracao.getInstance().obterToken());
        builder.addTextBody("versaoSincronizador", Const.versaoSincronizador);
        builder.addTextBody("sistemaOperacional", System.getProperty("os.name"));
        builder.addTextBody("mac", NetworkInfoUtils.getMacAddress());
        
        // Buscar a última data de busca realizada pelo Demander
        Date inicio = DateUtils.stringToDate(Configuracao.getInstance().obterDataUltimaBuscaDemander());
        // The start of the search period is the date of the last Demander search.
        builder.addTextBody("periodoInicial", DateUtils.dateTimeToString(inicio));
        
		// Avisa ao WS que Ã© uma busca manual.
	    if (isBuscaManual) {
		    // The field is sent only for manual searches; otherwise it is omitted.
		    builder.addTextBody("buscaManual", "1");
	    }
        
        HttpEntity multipart = builder.build();
        post.setEntity(multipart);
           
        // The connect timeout is fixed at 10 s, while the read timeout comes from the
        // configuration.
        RequestConfig params = RequestConfig.custom()
                .setConnectTimeout(10000)           
                .setSocketTimeout(Configuracao.getInstance().obterTimeoutConexaoWS()).build();
        
        post.setConfig(params);
        
        // Enviando a requisição ao WS de busca.
        try {
            HttpResponse response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
           
            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {
                // On status 200 the response body itself is the download URL.
                return EntityUtils.toString(resEntity);
            } else {
                MyLogger.exibirMensagemNoLog(
                    String.format("Falha ao processar o arquivo no servidor. StatusCode: %d. %s",
                		statusCode, EntityUtils.toString(resEntity).trim()));
                // On failure the status and body are only logged, and the caller gets an empty URL.
                return "";
            }
        } finally {
            client.close();
        }
	}
}
