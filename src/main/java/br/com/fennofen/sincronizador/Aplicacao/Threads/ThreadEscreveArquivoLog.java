package br.com.fennofen.sincronizador.Aplicacao.Threads;

import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The one background writer of the log file. setTexto and setDetalhe queue their text (from any
 * thread); the thread appends the queued lines, in order, to the file of the day in the Log folder.
 */
public class ThreadEscreveArquivoLog extends Thread {

	private final BlockingQueue<String> fila = new LinkedBlockingQueue<>();

	public ThreadEscreveArquivoLog() {
		super("escreve-arquivo-log");
		setDaemon(true);
	}

	public void setTexto(String texto) {
		if (texto != null) {
			// The screen loggers start their messages with a line break; the file needs none.
			fila.add(texto.replaceFirst("^[\r\n]+", ""));
		}
	}

	public void setDetalhe(String detalhe) {
		if (detalhe != null) {
			fila.add("Detalhes: " + detalhe);
		}
	}

	@Override
	public void run() {
		List<String> linhas = new ArrayList<>();
		while (true) {
			try {
				linhas.add(fila.take());
				fila.drainTo(linhas);
				gravar(linhas);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
			linhas.clear();
		}
	}

	private void gravar(List<String> linhas) throws Exception {
		File arquivo = new File(Diretorio.obterDiretorioPadraoPastaLogs(), "Log_" + DateUtils.dateToString(DateUtils.getNow()) + ".txt");
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(arquivo, true), StandardCharsets.UTF_8))) {
			for (String linha : linhas) {
				writer.write(linha);
				writer.newLine();
			}
		}
	}
}
