/*
 * Common contract for runnable steps, with no arguments and no checked exceptions.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

public interface Processo {

	public void executar() ;
}
