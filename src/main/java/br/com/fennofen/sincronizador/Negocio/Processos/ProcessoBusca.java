/*
 * Runs one download ("busca") cycle. It checks that the process is enabled and that there is
 * connectivity, runs the configured return and integration controllers, starts the download
 * worker, waits for it and then removes old sent files. The worker reports back through callbacks.
 * On success the file is validated, the integrations run again and the post-search .bat files are
 * executed. Either callback then ends in executarAoFinalizar, which shows the finish message and
 * may open the update screen using the URLs that SalvadorDataHoraDoArquivoZipBuscado stores in
 * Const. controllerDeInformacao and jpProgressBusca must be set before executar, since both are
 * used without null checks.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaAtualizacao;
import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Negocio.ComandosBat.ExecutorDeArquivosBAT;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Controllers.RetornoERPController;
import br.com.fennofen.sincronizador.Negocio.Integracao.Delf.ControladorIntegracaoDelf;
import br.com.fennofen.sincronizador.Negocio.Integracao.InfoCompany.IntegracaoInfoCompanyController;
import br.com.fennofen.sincronizador.Negocio.Integracao.Logica.ControladorIntegracaoLogica;
import br.com.fennofen.sincronizador.Negocio.Integracao.OM.ControladorRetornoOM;
import br.com.fennofen.sincronizador.Negocio.Integracao.Olimpio.ControladorRetornoOlimpia;
import br.com.fennofen.sincronizador.Negocio.ProcessosUtils.VerificadorConexaoInternet;
import br.com.fennofen.sincronizador.Negocio.ProcessosUtils.VerificadorTamanhoArquivoBaixado;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.NetworkInfoUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;
import br.com.fennofen.sincronizador.infraestrutura.Workers.DownloadArquivoBuscaWorker;
import br.com.fennofen.sincronizador.infraestrutura.Workers.ICallbackDownloadArquivoBusca;
import br.com.fennofen.sincronizador.infraestrutura.exception.ExceptionTratada;
import br.com.fennofen.sincronizador.infraestrutura.zip.ValidacaoArquivoZip;

import java.io.File;

import javax.swing.JProgressBar;

public class ProcessoBusca implements Processo {
	
	private ControladorInformacaoDeProcesso controllerDeInformacao;
	
	private JProgressBar jpProgressBusca;
	
	/**
	 * Stays false unless setProcAutomaticosAtivo is called, and nothing resets it. When true, the
	 * worker gets buscaManual=false and TelaAtualizacao receives true.
	 */
	private boolean procAutomaticosAtivo = false;

	public ProcessoBusca() {
	}
	
	public ProcessoBusca setProcAutomaticosAtivo() {
		this.procAutomaticosAtivo = true;
		return this;
	}
	
	public ProcessoBusca comControllerDeInformacao(ControladorInformacaoDeProcesso controllerDeInformacao) {
		this.controllerDeInformacao = controllerDeInformacao;
		return this;
	}
	
	public ProcessoBusca setJpProgressBusca(JProgressBar jpProgressBusca) {
		this.jpProgressBusca = jpProgressBusca;
		return this;
	}
	
	@Override
	public void executar() {
		try {
			// When disabled, this returns before any logging, so neither the finish message nor
			// the update check happens.
			if (!Configuracao.getInstance().isHabilitarProcessoDeBusca()) {
				return;
			}
			
			MyLogger.adicionarLinhaVazia();
			MyLogger.exibirMensagemNoLog("Iniciado processo de busca para o MAC: " + NetworkInfoUtils.getMacAddress());
			
			VerificadorConexaoInternet.executar();
			
			controllerDeInformacao.mostrarInformacaoProcessoBusca();

			verificarIntegracaoELeiautes();
			buscarArquivo();
			removerArquivosAntigosSePrecisar();
		} 
		catch (ExceptionTratada et) {
			MyLogger.exibirErroCompletoNoLog("Ocorreu um erro ao conectar no servidor", et);
		}
		catch (Throwable throwable) {
			MyLogger.exibirErroCompletoNoLog("Ocorreu um erro inesperado no processo de busca.", throwable);
		}
	}

	/**
	 * Called only from executarAoFinalizar. Both URLs must be non-empty, and a failure while
	 * opening the screen goes to Sentry instead of breaking the finishing step.
	 */
	private void verificarAtualizacaoDeVersao() {

		if (Utils.isEmpty(Const.urlAtualizadorDeVersao)) {
			return;
		}
		if (Utils.isEmpty(Const.urlNovaVersaoSincronizador)){
			return;
		}
		try {
			new TelaAtualizacao (procAutomaticosAtivo).setVisible(true);
		}
		catch (Throwable throwable) {
			MyLogger.enviarAoSentry(throwable);
		}
	}

	private void verificarIntegracaoELeiautes() throws Exception {

		// Picks the return-data controller: 1 selects OM, 2 selects Olimpia and any other value
		// the default ERP return. This method runs both before the download and again after a
		// downloaded file is accepted.
		switch (Configuracao.getInstance().obterTipoRetornoDados()) {
		case 1:
			new ControladorRetornoOM().executar();
			break;
		case 2:
			new ControladorRetornoOlimpia().executar();
			break;
		default:
			verificarRetornoPadraoDeDados();
			break;
		}

		// Values 5, 8 and 9 share the Logica integration. 7 and 13 both use InfoCompany and differ
		// only in organizarPorFilial (false or true). Unlisted values run no integration.
		switch (Configuracao.getInstance().obterTipoLeiauteIntegracao()) { 
		case 5:
		case 8:			
		case 9:			
			new ControladorIntegracaoLogica().comGerenciadorDeInformacao(controllerDeInformacao).executar();
			break;
		case 6:			
			new ControladorIntegracaoDelf().executar();
			break;
		case 7:
			new IntegracaoInfoCompanyController().setOrganizarPorFilial(false).executar();
			break;
		case 13:
			new IntegracaoInfoCompanyController().setOrganizarPorFilial(true).executar();
			break;
		default:
			break;
		}
	}

	private void verificarRetornoPadraoDeDados() {
		// Skipped when no database connection data is configured. Errors are logged and swallowed
		// so that the integration switch still runs.
		if (!Configuracao.getInstance().temDadosDeConexaoComDB()) {
			return;
		}
		try {
			new RetornoERPController().executarTodosSQLs(true);
		} 
		catch (ExceptionTratada exceptionTratada) {
			MyLogger.exibirMensagemNoLog(exceptionTratada.obterMensagem());
		}		
		catch (Throwable throwable) {
			MyLogger.exibirErroCompletoNoLog("Aconteceu um erro no processo de inserção no ERP.", throwable);
		}
	}

	private void executarComando_PosBusca() {
		try {
			// Runs every .bat file in the post-search directory in the order listFiles returns
			// them. A failure stops the remaining files but is only logged.
			File arquivos[] = FileUtils.listFiles(
					new Diretorio().obterDiretorioPadraoArquivoBatAposBusca(), "bat");
			for (File arquivo : arquivos) {
				controllerDeInformacao.atualizarInfoProcessoBusca("Executando .bat " + arquivo.getName());
				MyLogger.exibirMensagemNoLog(String.format("Executando comandos do arquivo %s.", arquivo.getName()));
				new ExecutorDeArquivosBAT().setArquivo(arquivo).executar();
				MyLogger.exibirMensagemNoLog(String.format("Finalizados comandos do arquivo %s.", arquivo.getName()));
			}
		}
		catch (Throwable throwable) {
			MyLogger.exibirErroCompletoNoLog("Ocorreu um erro no comando batch pós busca.", throwable);
		}
	}
	
	private void removerArquivosAntigosSePrecisar() {
		new RemocaoArquivosEnviadosAntigos().executar();
	}

	private void buscarArquivo() throws Exception {
		
		try {
			// Captured before the download so that the log can show where the fetched interval
			// started.
			final String dataUltimaBusca = Configuracao.getInstance().obterDataUltimaBuscaDemander();
			DownloadArquivoBuscaWorker worker = 
					new DownloadArquivoBuscaWorker()
						.setProgressBar(jpProgressBusca)
						.setBuscaManual(!procAutomaticosAtivo)
						.setCallback(new ICallbackDownloadArquivoBusca() {
					
					@Override
					public void onOcorreuErro(Exception t) throws Exception  {
						try {
							// Rethrowing inside the try sends the exception to the catch branch
							// that matches its type.
							throw t;
						}
						catch (ExceptionTratada et) {
							MyLogger.exibirErroCompletoNoLog("Ocorreu um erro ao conectar no servidor", et);
						}
						catch (Throwable throwable) {
							MyLogger.exibirErroCompletoNoLog("Ocorreu um erro inesperado no processo de busca.", throwable);
						}
						finally {
							// finally makes sure the error path also ends the cycle with the
							// finish message and the update check.
							executarAoFinalizar();
						}
					}
					
					@Override
					public void aposBaixarArquivo(String pathArquivo) {
						
						try {
							executarAposArquivoBaixado(pathArquivo, dataUltimaBusca);
						}
						catch (ExceptionTratada et) {
							MyLogger.exibirErroCompletoNoLog("Ocorreu um erro ao conectar no servidor", et);
						}
						catch (Throwable throwable) {
							MyLogger.exibirErroCompletoNoLog("Ocorreu um erro inesperado no processo de busca.", throwable);
						}
						finally {
							executarAoFinalizar();
						}
					}
					
					@Override
					public void atualizarInformacaoNaTela(String info) {
						controllerDeInformacao.mostrarInformacaoProcessoBusca(info);
						
					}
				});
			
			// The worker runs on its own, so this thread polls every 100 ms for up to 1000*60*10 =
			// 600000 ms, about 6000 polls or 10 minutes. Reaching the cap does not cancel the
			// worker.
			worker.executar();
			int timerAguardado = 0;
			while (!worker.isDone() && !worker.isCancelled() 
					&& timerAguardado < (1000 * 60 * 10)) {
				timerAguardado += 100;
				Thread.sleep(100);
			}
		}
		finally {
			// Hides the bar on every way out, including a timeout or an exception.
			jpProgressBusca.setVisible(false);
		}
	}

	private void executarAposArquivoBaixado(String pathArquivo, String dataUltimaBusca) throws Exception {
		// A null path means the download produced no file. The exception goes to the callback's
		// catch and finally, so nothing below runs.
		if (pathArquivo == null) {
			throw new Exception(String.format("Não consegui salvar os dados da URL %s no arquivo.", pathArquivo));
		}
		if (pathArquivo.endsWith(".zip")) {
			File arquivo = new File(pathArquivo);
			// A ZIP of zero kB is deleted and reported as an error, which skips the integrations
			// and the .bat files.
			if (ValidacaoArquivoZip.isArquivoZipBaixadoZeroKb(arquivo)) {
				arquivo.delete();
				throw new Exception("Arquivo ZIP buscado estava com 0 Kb e foi removido.");
			} 
			else {
				MyLogger.exibirMensagemNoLog(String.format("Arquivo ZIP buscado:  De %s até %s", 
						dataUltimaBusca, DateUtils.dateTimeToString(DateUtils.getNow())));
			}
		} 
		else {
			// Files that are not ZIPs are checked by VerificadorTamanhoArquivoBaixado. An empty
			// one is deleted, but the flow still goes on to the integrations.
			boolean arquivoValido = new VerificadorTamanhoArquivoBaixado().setCaminhoArquivo(pathArquivo).executar();
			if (arquivoValido) {
				MyLogger.exibirMensagemNoLog(String.format("Arquivo buscado:  De %s até %s", 
						dataUltimaBusca, Configuracao.getInstance().obterDataUltimaBuscaDemander()));
			} else {
				MyLogger.exibirMensagemNoLog(String.format("Arquivo buscado:  De %s até %s! Mas o arquivo estava vazio e foi deletado.", 
						dataUltimaBusca, DateUtils.dateTimeToString(DateUtils.getNow())));				
				FileUtils.deletaArquivo(pathArquivo);
			}
		}
	
		verificarIntegracaoELeiautes();
		executarComando_PosBusca();
	}


	/**
	 * Reached from the finally of both callbacks, so it runs once for each completed download,
	 * whether it succeeded or failed.
	 */
	private void executarAoFinalizar() {
		
		MyLogger.exibirMensagemNoLog("Processo de busca finalizado!");
		this.controllerDeInformacao.exibirMensagemFinalizacaoBusca();
		verificarAtualizacaoDeVersao();
	}
}
