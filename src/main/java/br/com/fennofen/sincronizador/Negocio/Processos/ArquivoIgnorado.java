/*
 * Package-private holder for the name, date and id of an ignored file.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

class ArquivoIgnorado {

	String nome;

	String data;
	
	String id;

	public ArquivoIgnorado (String nome, String data, String id) {
		this.nome = nome;
		this.data = data;
		this.id = id;
	}
}
