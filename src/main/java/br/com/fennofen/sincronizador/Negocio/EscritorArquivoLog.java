package br.com.fennofen.sincronizador.Negocio;

import br.com.fennofen.sincronizador.Aplicacao.Threads.ThreadEscreveArquivoLog;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;

/**
 * Every write goes through one background thread shared by all callers. The two methods that
 * feed it are synchronized, so a text and its details stay together and only one thread is made.
 */
public class EscritorArquivoLog {
	
	private static ThreadEscreveArquivoLog escreveArquivoLog;
	
	public static void escrever(String texto) {
		escrever(texto, null, null);
	}
	
	public static void escrever(String texto, String detalhes) {
		escrever(texto, detalhes, null);
	}
	
	public static void escrever(String texto, Exception e) {
		escrever(texto, null, e);
	}
	
	public static void escrever(String texto, Throwable throwable) {
		escrever(texto, null, throwable);
	}

	public static synchronized void escrever(String texto, String detalhes, Exception e) {
		// Created on the first call at minimum priority, then reused for all later writes.
		if(escreveArquivoLog == null) {
			escreveArquivoLog = new ThreadEscreveArquivoLog();
			escreveArquivoLog.setPriority(Thread.MIN_PRIORITY);
			escreveArquivoLog.start();
		}
		
		escreveArquivoLog.setTexto(texto);
		
		if(!Utils.isEmpty(detalhes)) {
			escreveArquivoLog.setDetalhe(detalhes);
		}
		
		// When both details and an exception are given, the details string is passed first, then
		// the exception message.
		if(e != null) {
			escreveArquivoLog.setDetalhe(e.getMessage());
		}
	}

	public static synchronized void escrever(String texto, String detalhes, Throwable throwable) {
		if(escreveArquivoLog == null) {
			escreveArquivoLog = new ThreadEscreveArquivoLog();
			escreveArquivoLog.setPriority(Thread.MIN_PRIORITY);
			escreveArquivoLog.start();
		}
		
		escreveArquivoLog.setTexto(texto);
		
		if(!Utils.isEmpty(detalhes)) {
			escreveArquivoLog.setDetalhe(detalhes);
		}
		
		if(throwable != null) {
			escreveArquivoLog.setDetalhe(throwable.getMessage());
		}
		
	}

}
