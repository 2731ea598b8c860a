/*
 * Every public method maps one process event to a label and a fixed or composed text and hands
 * both to exibir; the two setters can be chained when the screen is wired.
 */
package br.com.fennofen.sincronizador.Aplicacao.UI;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows the state of the send and search processes in the two labels of the main screen. The
 * processes call it from their worker threads, so each text is set on the Swing thread.
 */
public class ControladorInformacaoDeProcesso {

	/**
	 * Either label may be left unset; messages meant for it are then silently dropped by exibir.
	 */
	private JLabel labelInformacaoEnvio;
	private JLabel labelInformacaoBusca;

	public ControladorInformacaoDeProcesso comLabelInformacaoEnvio(JLabel labelInformacaoEnvio) {
		this.labelInformacaoEnvio = labelInformacaoEnvio;
		return this;
	}

	public ControladorInformacaoDeProcesso comLabelInformacaoBusca(JLabel labelInformacaoBusca) {
		this.labelInformacaoBusca = labelInformacaoBusca;
		return this;
	}

	public void mostrarInformacaoProcessoDeEnvio() {
		exibir(labelInformacaoEnvio, "Enviando arquivos...");
	}

	public void mostrarInformacaoAndamentoProcessoDeEnvio(String nomeArquivo) {
		exibir(labelInformacaoEnvio, "Enviando " + nomeArquivo);
	}

	public void atualizarInfoProcessoEnvio(String mensagem) {
		exibir(labelInformacaoEnvio, mensagem);
	}

	public void exibirMensagemFinalizacaoEnvio() {
		exibir(labelInformacaoEnvio, "Envio finalizado.");
	}

	public void mostrarInformacaoProcessoBusca() {
		exibir(labelInformacaoBusca, "Buscando arquivos...");
	}

	/**
	 * Same label as the no-argument overload; the text names the file being downloaded.
	 */
	public void mostrarInformacaoProcessoBusca(String nomeArquivo) {
		exibir(labelInformacaoBusca, "Baixando " + nomeArquivo);
	}

	public void atualizarInfoProcessoBusca(String mensagem) {
		exibir(labelInformacaoBusca, mensagem);
	}

	public void exibirMensagemZipBuscado() {
		exibir(labelInformacaoBusca, "Arquivo ZIP buscado descompactado.");
	}

	public void exibirMensagemFinalizacaoBusca() {
		exibir(labelInformacaoBusca, "Busca finalizada.");
	}

	private void exibir(JLabel label, String texto) {
		if (label == null) {
			return;
		}
		// invokeLater runs updates in queue order, so the last call's text is the one left shown,
		// and the calling worker thread never waits on the UI.
		SwingUtilities.invokeLater(() -> label.setText(texto));
	}
}
