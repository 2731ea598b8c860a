/*
 * Runs one upload ("envio") cycle. First the pre-send .bat files run. Then comes a fixed flow:
 * pending temp files are uploaded, each file in the Enviar folder is split and its pieces
 * uploaded, a select file is generated through CtrlGeracaoArquivoBusca, the Enviar folder is
 * processed again and old sent files are removed. A batch id created once per run is shared by the
 * hash-based ignore step and every upload worker. The controller and progress bar must be set
 * before executar, which always logs and shows the finish message in its finally.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Negocio.ComandosBat.ExecutorDeArquivosBAT;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.ProcessosUtils.QuebradorDeArquivo;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.CtrlGeracaoArquivoBusca;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.NetworkInfoUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;
import br.com.fennofen.sincronizador.infraestrutura.Workers.ICallbackUploadArquivoEnvio;
import br.com.fennofen.sincronizador.infraestrutura.Workers.UploadArquivoEnvioWorker;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JProgressBar;

public class ProcessoEnvio implements Processo {

	private ControladorInformacaoDeProcesso controllerInformacaoDeProcesso;
	
	private JProgressBar jpProgressEnvio;
	
	/**
	 * Set once at the start of each flow, so all uploads and the ignore step of one run share the
	 * same batch id.
	 */
	private String loteDoFluxo;
	
	public ProcessoEnvio() {}
	
	public ProcessoEnvio setJpProgressEnvio(JProgressBar jpProgressEnvio) {
		this.jpProgressEnvio = jpProgressEnvio;
		return this;
	}
	
	public ProcessoEnvio setControllerInformacaoDeProcesso(ControladorInformacaoDeProcesso controllerInformacaoDeProcesso) {
		this.controllerInformacaoDeProcesso = controllerInformacaoDeProcesso;
		return this;
	}
	
	@Override
	public void executar() {
		try {
			MyLogger.adicionarLinhaVazia();
			MyLogger.exibirMensagemNoLog("Iniciado processo de envio para o MAC: " + NetworkInfoUtils.getMacAddress());
			
			this.controllerInformacaoDeProcesso.mostrarInformacaoProcessoDeEnvio();
			
			//antes de iniciar o envio, verifica se precisa executar alg comando batch antes do envio
			executarComando_PreEnvio();
			
			//aqui vai rodar o processo todo!
			iniciarFluxoDoEnvioDeArquivos();
		}
		catch (Throwable e) {
			MyLogger.exibirErroCompletoNoLog("Aconteceu um erro no processo de envio de dados ao Demanderweb.", e);
		}
		finally {
			MyLogger.exibirMensagemNoLog("Processo de envio finalizado!");
			this.controllerInformacaoDeProcesso.exibirMensagemFinalizacaoEnvio();
		}
	}
	
	/**
	 * A failing .bat file stops the remaining ones, but the error is only logged and the send flow
	 * still runs.
	 */
	private void executarComando_PreEnvio() {
		try {
			File arquivos[] = FileUtils.listFiles(Diretorio.obterDiretorioPadraoArquivoBatPreEnvio(), "bat");
			if (Utils.isNullOrEmpty(arquivos)){
				return;
			}
			for (File arquivo : arquivos) {
				controllerInformacaoDeProcesso.atualizarInfoProcessoEnvio("Executando .bat " + arquivo.getName());
				MyLogger.exibirMensagemNoLog(String.format("Executando comandos do arquivo %s antes de enviar.", arquivo.getName()));
				new ExecutorDeArquivosBAT().setArquivo(arquivo).executar();
				MyLogger.exibirMensagemNoLog(String.format("Finalizados comandos do arquivo %s.", arquivo.getName()));
			}
		}
		catch (Throwable throwable) {
			MyLogger.exibirErroCompletoNoLog("Ocorreu o erro ao executar o comando de pré envio. " , throwable);
		}
	}
	
	/**
	 * Temp is flushed first so that pieces left from earlier runs go out before new ones are
	 * produced.
	 */
	private void iniciarFluxoDoEnvioDeArquivos() throws Throwable {
		//gera o lote do fluxo de envio
		this.loteDoFluxo = DateUtils.obterDataHoraParaLote();
		// tenta enviar os arquivos Temporarios:
		enviarArquivosDaPastaTemp();
		// tenta o proximo envio:
		gerarArquivosParaEnvioDaPastaEnviar(true);
		// gera arquivo select no Banco de Dados:
		gerarArquivoSelectNoERP();
		// envia o arquivo Select:
		gerarArquivosParaEnvioDaPastaEnviar(false);
		
		removerArquivosAntigosSePrecisar();
	}


	private void ignorarArquivosEnviadosNasUltimasHoras() {
		
		new ProcessoIgnorarArquivosPorHash()
			.setLote(this.loteDoFluxo)
			.executar();
	}

	private void gerarArquivosParaEnvioDaPastaEnviar(boolean primeiraExecucao) throws Throwable {
		MyLogger.exibirMensagemDetalhadaNoLog("Gerando arquivos para enviar.");
		
		File [] arquivosParaEnviar = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaEnviar(), "txt");
		MyLogger.exibirMensagemDetalhadaNoLog("Obtida a lista de " 
				+ arquivosParaEnviar.length + " arquivos para enviar.");
		
		// The flag only changes logging: on the first pass an empty folder returns silently
		// through the empty loop, while on later passes it logs that there is nothing to send.
		if (Utils.isNullOrEmpty(arquivosParaEnviar) && !primeiraExecucao) {
			MyLogger.exibirMensagemNoLog("Nenhum arquivo para ser enviado!");
			return;
		}
	
		for (File arquivo : arquivosParaEnviar) {
			try {
				MyLogger.exibirMensagemDetalhadaNoLog("Chamado processo de quebra do arquivo.");
				
				controllerInformacaoDeProcesso.atualizarInfoProcessoEnvio(
						"Quebrando arquivo " + arquivo.getName());
	
				// Each source file is split, moved, deleted and its pieces uploaded before the
				// next file is split. A failure is logged per file and the loop goes on; if it
				// happens before the delete, the file stays for the next run.
				new QuebradorDeArquivo()
					.setArquivo(arquivo)
					.executar();
				ProcessosUtils.moverArquivoEnviarTempParaEnviados(arquivo);
				FileUtils.deletaArquivo(arquivo);
				
				enviarArquivosDaPastaTemp();
				
			}
			catch (Throwable throwable) {
				MyLogger.exibirErroCompletoNoLog(throwable);
			}
		}
	}	


	private void removerArquivosAntigosSePrecisar() {
		 new RemocaoArquivosEnviadosAntigos().executar();		
	}
	
	//gerando o arquivo com a query do SELECT no ERP
	private void gerarArquivoSelectNoERP() throws Throwable {

		new CtrlGeracaoArquivoBusca()
		.setProcessoAutomatico(true)
		.setGeracaoManual(false)
		.setControllerInformacaoDeProcesso(this.controllerInformacaoDeProcesso)
		.executar();
	}

	private void enviarArquivosDaPastaTemp() throws Throwable {

		File[] arquivosPastaTemp = FileUtils.listFiles(
				new Diretorio().obterDiretorioPadraoPastaTemp(), 
				"txt");
		MyLogger.exibirMensagemDetalhadaNoLog("Obtida a lista de " 
				+ arquivosPastaTemp.length + " arquivos na pasta TEMP para enviar.");
		
		// Returning here when temp is empty also skips the hash-ignore step.
		if (Utils.isNullOrEmpty(arquivosPastaTemp)) {
			return;
		}
		//ignora arquivos com o mesmo hash
		ignorarArquivosEnviadosNasUltimasHoras();
		//atualiza a lista depois de ignorar os arquivos
		arquivosPastaTemp = FileUtils.listFiles(
				new Diretorio().obterDiretorioPadraoPastaTemp(), 
				"txt");
		
		// Sorting by name keeps the upload order fixed, but it is lexicographic: "parte10.txt"
		// sorts before "parte2.txt".
		Arrays.sort(arquivosPastaTemp, Comparator.comparing(File::getName));

		for (final File arquivo: arquivosPastaTemp) {
			
			
			try {
	
				controllerInformacaoDeProcesso.mostrarInformacaoAndamentoProcessoDeEnvio(arquivo.getName());
				
				UploadArquivoEnvioWorker worker = 
						new UploadArquivoEnvioWorker()
					.setArquivoParaEnvio(arquivo)
					.setProgressBar(jpProgressEnvio)
					.setLoteDoFluxo(this.loteDoFluxo)
					.setCallback(new ICallbackUploadArquivoEnvio() {
						
						@Override
						public void onOcorreuErro(Exception t) throws Exception {
							// On error the file is not moved, so it stays in temp and a later
							// listing of temp picks it up again.
							MyLogger.exibirErroCompletoNoLog(String.format("Erro ao enviar o arquivo: %s", arquivo.getName()), t);
						}
						
						@Override
						public void sucesso() throws Exception {
							// Moving the file to the Demander sent folder takes it out of temp, so
							// later passes do not upload it again.
							File fileDestino = new File(Diretorio.obterDiretorioPadraoPastaEnviadosDemander() + File.separatorChar + arquivo.getName());
							FileUtils.moverArquivo(arquivo, fileDestino);							
						}
					});
				worker.executar();
				
				// The counter grows 100 per 100 ms sleep, so the timeout is taken as milliseconds.
				// For example, 30000 gives up to 300 polls, about 30 s, after which the next file
				// starts even if this worker is still running.
				int timerAguardado = 0;
				while (!worker.isDone() && !worker.isCancelled() 
						&& timerAguardado < Configuracao.getInstance().obterTimeoutConexaoWS()) {
					timerAguardado += 100;
					Thread.sleep(100);
				}
			}
			catch (Throwable throwable) {
				MyLogger.exibirErroCompletoNoLog(String.format("Erro ao enviar o arquivo: %s", arquivo.getName()), throwable);
			}
			finally {
				// Hidden after each file, whatever the outcome.
				jpProgressEnvio.setVisible(false);
			}
		}
	}
}
