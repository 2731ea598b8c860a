/*
 * Migrates settings from the lines of an older config file into Configuracao. The token and the
 * two last-sync dates are copied with backslashes removed. The two timer values are turned into
 * interval indices. setLista must be called before executar, and only lines with a known prefix
 * have any effect.
 */
package br.com.fennofen.sincronizador.Negocio.AtualizacaoDeVersao;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;

import java.util.List;

public class AtualizadorConfig {
	
	private List<String> lista;

	public AtualizadorConfig setLista(List<String> lista) {
		this.lista = lista;
		return this;
	}
	
	public void executar() {
		atualizar();
	}


	private void atualizar() {
		for (String linha : lista) {
			if(linha.startsWith("token=")) {
				// replace strips every backslash, so a value written as a\:b is saved as a:b.
				String token = linha.substring("token=".length(), linha.length()).replace("\\", "");
				Configuracao.getInstance().salvarToken(token);
			}
			
			if(linha.startsWith("data_inicial=")) {
				String data = linha.substring("data_inicial=".length(), linha.length()).replace("\\", "");
				Configuracao.getInstance().salvarDataUltimaBuscaDemander(data);
			}
			
			if(linha.startsWith("dtUltimaSinc=")) {
				String data = linha.substring("dtUltimaSinc=".length(), linha.length()).replace("\\", "");
				Configuracao.getInstance().salvarDataUltimaBuscaERP(data);
			}
			
			if(linha.startsWith("TimerExportacao=")) {
				// TimerExportacao feeds the search interval index, and TimerImportacao below feeds
				// the send interval index.
				atualizarTimerBusca(linha.substring("TimerExportacao=".length(), linha.length()));
			}
			
			if(linha.startsWith("TimerImportacao=")) {
				atualizarTimerEnvio(linha.substring("TimerImportacao=".length(), linha.length()));
			}
		}
	}

	/**
	 * Maps a whole number to a bucket index from 0 to 5, with inclusive upper bounds: up to 300
	 * gives 0, 301-600 gives 1, 601-1200 gives 2, 1201-1800 gives 3, 1801-3600 gives 4, and
	 * anything above gives 5. For example, 900 gives 2. Negative numbers land in 0, and text that
	 * is not an integer throws NumberFormatException out of executar.
	 */
	private void atualizarTimerBusca(String valor) {
		int valorInt = Integer.parseInt(valor);
		int index = 4;
		
		if(valorInt <= 300) {
			index = 0;
		}
		
		if(valorInt > 300 && valorInt <= 600 ) {
			index = 1;
		}
		
		if(valorInt > 600 && valorInt <= 1200 ) {
			index = 2;
		}
		
		if(valorInt > 1200 && valorInt <= 1800) {
			index = 3;
		}
		
		if(valorInt > 1800 && valorInt <= 3600) {
			index = 4;
		}
		
		if(valorInt > 3600) {
			index = 5;
		}
		
		Configuracao.getInstance().salvarIndexIntervaloBusca(index);
	}
	
	/**
	 * Uses the same buckets as atualizarTimerBusca but saves the result as the send interval
	 * index. For example, 3600 gives 4 and 3601 gives 5.
	 */
	private void atualizarTimerEnvio(String valor) {
		int valorInt = Integer.parseInt(valor);
		int index = 4;
		
		if(valorInt <= 300) {
			index = 0;
		}
		
		if(valorInt > 300 && valorInt <= 600 ) {
			index = 1;
		}
		
		if(valorInt > 600 && valorInt <= 1200 ) {
			index = 2;
		}
		
		if(valorInt > 1200 && valorInt <= 1800) {
			index = 3;
		}
		
		if(valorInt > 1800 && valorInt <= 3600) {
			index = 4;
		}
		
		if(valorInt > 3600) {
			index = 5;
		}
		
		Configuracao.getInstance().salvarIndexIntervaloEnvio(index);
	}

}
