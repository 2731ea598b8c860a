/*
 * Drives the Swing configuration dialog: it fills the dialog's fields from the Configuracao
 * singleton, then writes them back when the save button is pressed. The dialog must be set with
 * setTela before executar, and executar registers the listeners. Saving runs in order: validation,
 * persistence, then disposing the dialog. Choosing a search interval at index 0 or 1 also needs a
 * terms dialog, a typed name, and an HTTP acceptance post. Closing the dialog ends the process
 * unless a valid company token is already stored.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers;

import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaDeConfiguracao;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Sentry.MySentry;
import br.com.fennofen.sincronizador.infraestrutura.Utils.NetworkInfoUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.PersonalizadorDaBarraDeTitulo;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;
import br.com.fennofen.sincronizador.infraestrutura.exception.ExceptionTratada;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * One object handles button clicks, window events and combo item changes for the same dialog, so
 * each handler checks the event source before acting.
 */
public class ConfiguracaoController implements ActionListener, WindowListener, ItemListener {

	private TelaDeConfiguracao tela;
	/**
	 * Holds the terms text. It is filled by the first getTermoAceite call and reused by later
	 * terms dialogs, and it is the "termo" value sent in the acceptance post.
	 */
	private String termosAceite;
	/**
	 * Holds the heading shown above the terms text. It is set only as a side effect of
	 * getTermoAceite, together with termosAceite.
	 */
	private String tituloTermosAceite;

	/**
	 * Returns this so that the call can be chained straight into executar().
	 */
	public ConfiguracaoController setTela(TelaDeConfiguracao telaDeConfiguracao){
		this.tela = telaDeConfiguracao;
		return this;
	}

	/**
	 * The header is customised before the fields are loaded and the listeners attached.
	 */
	public void executar() throws Throwable {
		this.configurarCabecalho();
		this.configurarComponentes();
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Validation failures from salvar arrive here as ExceptionTratada, so their messages
			// reach the user through the same error dialog.
			if (e.getSource() == tela.btnSalvar) {
				this.salvar();
			}
		} catch (Throwable t) {
			MyLogger.exibirErroCompletoNoDialog(t);
		}
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Without a valid stored token the application cannot continue, so closing this dialog
		// terminates the JVM.
		if (Configuracao.getInstance().isTokenDaEmpresaValido())
			return;
		System.exit(0);
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void itemStateChanged(ItemEvent e) {
		// The item listener is attached only after the initial selection is set, so loading the
		// saved environment does not trigger this. A user change of selection fires both a
		// deselection and a selection event, and each one reaches this call.
		if (e.getSource() == tela.jboxAmbienteTrabalho)
			MySentry.iniciar();
	}

	// private methods

	private void configurarCabecalho() throws Throwable {
		try {
			new PersonalizadorDaBarraDeTitulo().comTitulo("Demander Sincronizador - Configuração")
					.noDialog(tela)
					.personalizarJDialog();
		} catch (Throwable t) {
			// The original cause is chained, so the error dialog can show the underlying failure.
			throw new Throwable("Aconteceu um erro ao configurar o cabeÃ§alho da tela de ConfiguraÃ§Ã£o.", t);
		}
	}

	private void configurarComponentes() throws Throwable {
		try {
			// The dialog is made modal, so showing it blocks the caller until it is disposed or
			// closed.
			tela.setModal(true);
			tela.addWindowListener(this);

			// jbox
			tela.jboxTimerProcessoEnvio.removeAllItems();
			tela.jboxTimerProcessoBusca.removeAllItems();
			tela.jboxAmbienteTrabalho.removeAllItems();

			// Each combo gets a fresh model from the fixed option arrays, so the stored indices
			// below refer to positions in these arrays.
			tela.jboxTimerProcessoEnvio.setModel(new DefaultComboBoxModel<String>(Const.opcoes_timer_envio_padrao));
			tela.jboxTimerProcessoBusca.setModel(new DefaultComboBoxModel<String>(Const.opcoes_timer_busca_padrao));
			
			// Which environment list is shown depends on two flags: the per-machine list takes
			// priority over the homologation setting.
			if(Const.exibirMaquinasEspecificas)
				tela.jboxAmbienteTrabalho.setModel(new DefaultComboBoxModel<String>(Const.opcoes_ambientes_por_maquina));
			else
				if(Configuracao.getInstance().obterHabilitarAmbienteHomologacao())
					tela.jboxAmbienteTrabalho.setModel(new DefaultComboBoxModel<String>(Const.opcoes_ambientes_pro_homologa));
				else
					tela.jboxAmbienteTrabalho.setModel(new DefaultComboBoxModel<String>(Const.opcoes_ambiente_producao));

			tela.checkBoxHabilitarLogDetalhado.setSelected(Configuracao.getInstance().isHabilitarLogDetalhado());
			tela.checkBoxSalvarSenhasCriptografadas.setSelected(Configuracao.getInstance().isSalvarSenhasCriptografadas());

			tela.checkBoxRemoverArqBuscados.setSelected(Configuracao.getInstance().isHabilitadoRemocaoArqPastaBuscados());
			tela.tfieldMaxDiasArqBuscados.setText(String.valueOf(Configuracao.getInstance().obterDiasHistoricoArquivosBuscados()));

			tela.checkBoxRemoverArqEnvDem.setSelected(Configuracao.getInstance().isHabilitadoRemocaoArqPastaEnvDemander());
			tela.tfieldMaxDiasArqEnvDem.setText(String.valueOf(Configuracao.getInstance().obterDiasHistoricoArquivosEnvDemander()));

			tela.checkBoxRemoverArqEnvErp.setSelected(Configuracao.getInstance().isHabilitadoRemocaoArqPastaEnvErp());
			tela.tfieldMaxDiasArqEnvErp.setText(String.valueOf(Configuracao.getInstance().obterDiasHistoricoArquivosEnvERP()));
			
			tela.checkBoxRemoverArqLogs.setSelected(Configuracao.getInstance().isHabilitadoRemocaoArqPastaLogs());
			tela.tfieldMaxDiasArqLogs.setText(String.valueOf(Configuracao.getInstance().obterDiasHistoricoArquivosDeLogs()));
			
			tela.checkBoxRemoverArqZip.setSelected(Configuracao.getInstance().isHabilitadoRemocaoArqPastaZip());
			tela.tfieldMaxDiasArqZip.setText(String.valueOf(Configuracao.getInstance().obterDiasHistoricoArquivosZip()));
			
			tela.tfieldTokenCliente.setText(Configuracao.getInstance().obterToken());
			tela.tfieldMaxLinhasPorArq.setText(String.valueOf(Configuracao.getInstance().obterMaximoLinhasPorArquivo()));

			tela.jboxTimerProcessoEnvio.setSelectedIndex(Configuracao.getInstance().obterIndexIntervaloEnvio());
			// The search combo is positioned from the stored interval in seconds where one exists,
			// rather than from the stored index directly.
			tela.jboxTimerProcessoBusca.setSelectedIndex(this.getComboBuscaIndex());

			try {
				// A stored index can fall outside the current list, for example when it was saved
				// from a longer option list. JComboBox then throws IllegalArgumentException, and
				// the first option is used instead.
				tela.jboxAmbienteTrabalho.setSelectedIndex(Configuracao.getInstance().obterIndexAmbienteDeTrabalho());
			} catch (Exception e) {
			    tela.jboxAmbienteTrabalho.setSelectedIndex(0);
            }
			// Listeners are registered last so that filling the fields above fires no events.
			tela.btnSalvar.addActionListener(this);
			tela.jboxAmbienteTrabalho.addItemListener(this);
		} catch (Throwable t) {
			throw new Throwable("Aconteceu um erro ao configurar os campos da tela de ConfiguraÃ§Ã£o.", t);
		}
	}

	/**
	 * The dialog stays open when validation throws, so the user can correct the fields. It is
	 * disposed only after the configuration has been written.
	 */
	public void salvar() throws Throwable {
		try {
			// percorrer todos os campos validando cada um deles
			this.validarCampos();

			// salvar os dados na configuração
			this.salvarConfiguracao();

			// fechar tela de configuração
			tela.dispose();
		} catch (ExceptionTratada et) {
			// ExceptionTratada is rethrown unwrapped so that its message stays the one the user
			// sees. Any other failure is wrapped with context.
			throw et;
		} catch (Throwable t) {
			throw new Throwable("Aconteceu um erro ao salvar os dados da tela de ConfiguraÃ§Ã£o.", t);
		}
	}

	/**
	 * Each field is copied into the singleton, and the final salvar() call persists them all at
	 * once. Both the selected search index and its equivalent in seconds are stored, and check
	 * boxes are stored as 1 or 0.
	 */
	private void salvarConfiguracao() throws Throwable {
		String token = tela.tfieldTokenCliente.getText();
		Configuracao.getInstance().salvarToken(token);
		
		int indexEnvio = tela.jboxTimerProcessoEnvio.getSelectedIndex();
		Configuracao.getInstance().salvarIndexIntervaloEnvio(indexEnvio);
		
		int indexBusca = tela.jboxTimerProcessoBusca.getSelectedIndex();
		Configuracao.getInstance().salvarIndexIntervaloBusca(indexBusca);
		
		// The combo index is converted to seconds. For example, index 2 is stored as 900.
		int tempo = this.getTempoBuscaCombo(tela.jboxTimerProcessoBusca.getSelectedIndex());
		Configuracao.getInstance().salvarTempoIntervaloBusca(tempo);
		
		int indexAmbiente = tela.jboxAmbienteTrabalho.getSelectedIndex();
		Configuracao.getInstance().salvarIndexAmbienteDeTrabalho(indexAmbiente);
		
		int removerBuscados = tela.checkBoxRemoverArqBuscados.isSelected() ? 1 : 0;
		Configuracao.getInstance().salvarHabilitarRemocaoArquivosBuscados(removerBuscados);

		int removerEnvErp = tela.checkBoxRemoverArqEnvErp.isSelected() ? 1 : 0;
		Configuracao.getInstance().salvarHabilitarRemocaoArquivosEnvERP(removerEnvErp);
		
		int removerEnvDem = tela.checkBoxRemoverArqEnvDem.isSelected() ? 1 : 0;
		Configuracao.getInstance().salvarHabilitarRemocaoArquivosEnvDemander(removerEnvDem);
		
		int removerLogs = tela.checkBoxRemoverArqLogs.isSelected() ? 1 : 0;
		Configuracao.getInstance().salvarHabilitarRemocaoArquivosDeLogs(removerLogs);
		
		int removerZip = tela.checkBoxRemoverArqZip.isSelected() ? 1 : 0;
		Configuracao.getInstance().salvarHabilitarRemocaoArquivosZip(removerZip);
		
		int logDetalhado = tela.checkBoxHabilitarLogDetalhado.isSelected() ? 1 : 0;
		Configuracao.getInstance().salvarHabilitarLogDetalhado(logDetalhado);

		Configuracao.getInstance().salvarSalvarSenhasCriptografadas(tela.checkBoxSalvarSenhasCriptografadas.isSelected());

		// An empty or non-numeric line limit falls back to 5000. The day fields below fall back to
		// 0 instead.
		int maxLinhas = this.obterIntDoCampo(tela.tfieldMaxLinhasPorArq, 5000);
		Configuracao.getInstance().salvarMaximoLinhasPorArquivo(maxLinhas);

		int diasBuscados = this.obterIntDoCampo(tela.tfieldMaxDiasArqBuscados, 0);
		Configuracao.getInstance().salvarDiasHistoricoArquivosBuscados(diasBuscados);

		int diasEnvDem = this.obterIntDoCampo(tela.tfieldMaxDiasArqEnvDem, 0);
		Configuracao.getInstance().salvarDiasHistoricoArquivosEnvDemander(diasEnvDem);

		int diasEnvErp = this.obterIntDoCampo(tela.tfieldMaxDiasArqEnvErp, 0);
		Configuracao.getInstance().salvarDiasHistoricoArquivosEnvERP(diasEnvErp);

		int diasLogs = this.obterIntDoCampo(tela.tfieldMaxDiasArqLogs, 0);
		Configuracao.getInstance().salvarDiasHistoricoArquivosDeLogs(diasLogs);

		int diasZip = this.obterIntDoCampo(tela.tfieldMaxDiasArqZip, 0);
		Configuracao.getInstance().salvarDiasHistoricoArquivosZip(diasZip);
		
		Configuracao.getInstance().salvar();
	}

	/**
	 * Returns padrao when the text is empty or cannot be parsed. For example, "30" gives 30, while
	 * "" or "abc" gives padrao.
	 */
	private int obterIntDoCampo(JTextField campo, int padrao) {
		String valorNoEdit = campo.getText();
		if (Utils.isEmpty(valorNoEdit)) return padrao;
		try {
			return Integer.parseInt(valorNoEdit);
		} catch (Exception e) {
			return padrao;
		}
	}

	/**
	 * Only an empty token is rejected outright. The terms flow runs only when the search interval
	 * differs from the stored one.
	 */
	private void validarCampos() throws Throwable {
		String token = tela.tfieldTokenCliente.getText();
		if(token.isEmpty())
			throw new ExceptionTratada("Token nÃ£o pode ser vazio!");

		int indexComboBusca = tela.jboxTimerProcessoBusca.getSelectedIndex();
        // Keeping an unchanged interval skips the terms, so a user who already accepted is not
        // asked again on every save.
        if(Configuracao.getInstance().obterIndexIntervaloBusca() == indexComboBusca)
            return;

		// Indices 0 and 1 map to 60 and 300 seconds, the two shortest intervals, and only these
		// require accepting the terms.
		if(indexComboBusca == 0 || indexComboBusca == 1){
			if(!this.aceitarTermos())
				throw new ExceptionTratada("NÃ£o Ã© possÃ­vel selecionar essa opÃ§Ã£o de intervalo de busca sem aceitar os termos");

			// A cancelled or blank name counts as refusal. The acceptance is recorded only when
			// the name is non-empty.
			String nome = JOptionPane.showInputDialog(null, "Por favor, informe seu nome abaixo:", "AtenÃ§Ã£o", JOptionPane.QUESTION_MESSAGE);
			if(Utils.isEmpty(nome))
				throw new ExceptionTratada("NÃ£o Ã© possÃ­vel selecionar essa opÃ§Ã£o de intervalo de busca sem aceitar os termos");
			this.registrarAceite(nome);
		}
	}

	/**
	 * Builds a panel with a heading, scrollable terms text and a check box, shown inside an
	 * OK/Cancel dialog. It returns false on any exception, after reporting it.
	 */
	private boolean aceitarTermos(){
		try {
			JPanel content = new JPanel();
			content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));

			JTextArea textArea = new JTextArea();
			textArea.setBackground(Color.WHITE);
			textArea.setLineWrap(true);
			// On the first call getTermoAceite also sets tituloTermosAceite, and it runs before
			// the label below reads that field.
			if (Utils.isEmpty(this.termosAceite))
				textArea.setText(this.getTermoAceite());
			else
				textArea.setText(this.termosAceite);

			JLabel message = new JLabel(tituloTermosAceite);
			message.setBackground(Color.WHITE);
			message.setBorder(new EmptyBorder(10, 10, 10, 10));
			message.setAlignmentX(Component.LEFT_ALIGNMENT);

			JScrollPane scrollPane = new JScrollPane(textArea);
			scrollPane.setBackground(Color.WHITE);
			scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			scrollPane.setPreferredSize(new Dimension(450, 250));
			scrollPane.createVerticalScrollBar();

			content.add(message);
			content.add(scrollPane);
			JCheckBox cb = new JCheckBox("Aceito os termos");
			content.add(cb);

			int opcao = JOptionPane.showConfirmDialog(null, content, "AtenÃ§Ã£o", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);

			// Pressing OK is not enough: the check box must also be ticked. Cancel or closing the
			// dialog returns false even if the box was ticked.
			return opcao == JOptionPane.OK_OPTION && cb.isSelected();
		}catch (Exception e){
			MyLogger.enviarAoSentry(e);
			MyLogger.exibirErroCompletoNoDialog(e);
			return false;
		}
	}

	private void registrarAceite(String nome) {

		// The lambda is run directly on the calling thread, so saving waits for the HTTP exchange
		// to finish.
		Runnable registroDoAceite = () -> {
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				HttpPost post = this.obterHttpPost(nome);

				try (CloseableHttpResponse response = httpClient.execute(post)) {
					int status = response.getStatusLine().getStatusCode();
					// A non-200 status, or a body whose "status" is not "sucesso", is turned into
					// an exception. That exception is only sent to MySentry, so saving continues
					// even when registration fails.
					if (status != 200) {
						throw new Exception("Houve falha na requisicao de aceite dos termos");
					}

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						String resultJson = EntityUtils.toString(entity);
						JSONObject retorno = new JSONObject(resultJson);
						if(!retorno.getString("status").equals("sucesso"))
							throw new Exception("Houve falha na requisicao de aceite dos termos. " + retorno.getString("retorno"));
					}
				}
			} catch (Exception e) {
				MySentry.enviar(e, "Erro ao registrar aceite termos");
			}
		};

		registroDoAceite.run();
	}

	/**
	 * Builds a form-encoded POST with three fields: the token currently typed in the dialog, an
	 * "observacoes" value of the form "MAC:<address>-Nome:<name>", and the cached terms text.
	 */
	private HttpPost obterHttpPost(String nome) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost("https://sistema.servico.example/ws/sincronizador-salvar-termo-aceite-intervalo-busca");
		ArrayList<NameValuePair> postParameters;
		postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("token", tela.tfieldTokenCliente.getText()));
		postParameters.add(new BasicNameValuePair("observacoes", "MAC:" + NetworkInfoUtils.getMacAddress() + "-Nome:" + nome));
		postParameters.add(new BasicNameValuePair("termo", termosAceite));
		// UTF-8 is stated explicitly so that accented names and terms are encoded predictably.
		post.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
		return post;
	}

	/**
	 * Fetches the terms from the service and caches both the title and the text. The "retorno"
	 * value is a string holding a JSON array, and its first element is itself a string holding the
	 * object with "titulo" and "termoDeAceite".
	 */
	private String getTermoAceite() throws Exception {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		try {
			HttpGet request = new HttpGet("https://sistema.servico.example/ws/sincronizador-termos-aceite-intervalo-busca");
			CloseableHttpResponse response = httpClient.execute(request);
			try {
				HttpEntity entity = response.getEntity();
				// When the response has no body, neither field is changed, so the method returns
				// whatever termosAceite held before.
				if (entity != null) {
					String resultJson = EntityUtils.toString(entity);
					JSONObject retorno = new JSONObject(resultJson);
					if(!retorno.getString("status").equals("sucesso"))
						throw new Exception("Houve falha ao obter o termo de aceite");
					JSONArray listaRetorno = new JSONArray(retorno.getString("retorno"));
					JSONObject mensagem = new JSONObject(listaRetorno.getString(0));
					this.tituloTermosAceite = mensagem.getString("titulo");
					this.termosAceite = mensagem.getString("termoDeAceite");

				}
			} finally {
				response.close();
			}
		}catch (Exception e){
			// Any failure, whether network, non-"sucesso" status or parsing, replaces both fields
			// with built-in fallback texts, so the terms dialog always has something to show.
			this.tituloTermosAceite = "O Intervalo selecionado implica em adicional de cobranÃ§a, para continuar Ã© necessÃ¡rio ler a aceitar os termos.";
			this.termosAceite = "Ao utilizar o intervalo de busca de pedidos a cada 1 vocÃª concorda que serÃ¡ cobrado mensalmente o valor equivalente a 01 (uma) licenÃ§a de usuÃ¡rio, mais 01 (uma)  licenÃ§a adicionar a cada 10 usuÃ¡rios da empresa no mÃªs de uso.";
		}finally {
			// Closing the client in finally releases it on both the success path and the fallback
			// path.
			httpClient.close();
		}
		return this.termosAceite;
	}

	/**
	 * Maps a stored interval in seconds to its combo index. For example, 1800 gives 3, and an
	 * unlisted positive value such as 600 also gives 3. A value of zero or less falls back to the
	 * stored index.
	 */
	private int getComboBuscaIndex() {
		if (Configuracao.getInstance().obterTempoIntervaloBusca() > 0) {
			switch (Configuracao.getInstance().obterTempoIntervaloBusca()) {
				case (1 * 60):
					return 0;
				case (5 * 60):
					return 1;
				case (15 * 60):
					return 2;
				case (30 * 60):
					return 3;
				case (60 * 60):
					return 4;
				case (120 * 60):
					return 5;
				case (360 * 60):
					return 6;
				default:
					return 3;
			}
		} else {
			return Configuracao.getInstance().obterIndexIntervaloBusca();
		}
	}

	/**
	 * Maps a combo index to seconds, the reverse of getComboBuscaIndex for indices 0 to 6. Any
	 * other index, including -1 when nothing is selected, gives 3600.
	 */
	private int getTempoBuscaCombo(int index) {
		switch (index) {
			case 0:
				return (1 * 60);
			case 1:
				return (5 * 60);
			case 2:
				return (15 * 60);
			case 3:
				return (30 * 60);
			case 4:
				return (60 * 60);
			case 5:
				return (120 * 60);
			case 6:
				return (360 * 60);
			default:
				return (60 * 60);
		}
	}

}
