/*
 * Copies database connection settings from the lines of an older properties file into the
 * Configuracao singleton. setLista must be called before executar. Lines starting with # are
 * skipped, the rest are matched by prefix, and lines that match no prefix change nothing; writing
 * to disk is left to the caller.
 */
package br.com.fennofen.sincronizador.Negocio.AtualizacaoDeVersao;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;

import java.util.List;

public class AtualizadorConexao {
	
	private List<String> lista;

	public AtualizadorConexao setLista(List<String> lista) {
		this.lista = lista;
		return this;
	}
	
	
	public void executar() {
		atualizar();
	}


	private void atualizar() {
		for (String linha : lista) {
			
			if(linha.startsWith("#")) {
				continue;
			}
			
			// A class line picks a database index by substring, so a line containing mysql saves
			// index 2. The checks are independent: a line matching several names calls the save
			// once per match, with the highest index last.
			if(linha.startsWith("class")) {
				if(linha.contains("firebirdsql")) {
					Configuracao.getInstance().salvarIndexBancoDeDadosBusca(0);
				}
				
				if(linha.contains("oracle")) {
					Configuracao.getInstance().salvarIndexBancoDeDadosBusca(1);
				}
				
				if(linha.contains("mysql")) {
					Configuracao.getInstance().salvarIndexBancoDeDadosBusca(2);
				}
				
				if(linha.contains("postgresql")) {
					Configuracao.getInstance().salvarIndexBancoDeDadosBusca(3);
				}
				
				if(linha.contains("sqlserver")) {
					Configuracao.getInstance().salvarIndexBancoDeDadosBusca(4);
				}
				
			}
			
			if(linha.startsWith("url=")) {
				// Takes everything after the prefix verbatim, so url=jdbc:x saves jdbc:x. The user
				// and pass lines below work the same way.
				String url = linha.substring("url=".length(), linha.length());
				Configuracao.getInstance().salvarStringConexaoDBBusca(url);
			}
			
			if(linha.startsWith("user=")) {
				String usuario = linha.substring("user=".length(), linha.length());
				Configuracao.getInstance().salvarUsuarioConexaoDBBusca(usuario);
			}
			
			if(linha.startsWith("pass=")) {
				String senha = linha.substring("pass=".length(), linha.length());
				Configuracao.getInstance().salvarSenhaConexaoDBBusca(senha);
			}
		}
	}

}
