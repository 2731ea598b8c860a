/*
 * Reads a downloaded text file and takes synchronization data from each line that starts with
 * DADOS_SINCRONIZACAO. The date-time in field 3 is saved as the last search time. The optional
 * fields 4 and 5 go into static Const fields, and ProcessoBusca reads those fields when it decides
 * whether to open the update screen.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.Utils;

import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.ProcessosUtils.SalvadorDataHoraUltimaBusca;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SalvadorDataHoraDoArquivoZipBuscado {

	private File arquivoComAData;
	
	public SalvadorDataHoraDoArquivoZipBuscado setArquivoComAData(File arquivoComAData) {
		this.arquivoComAData = arquivoComAData;
		return this;
	}
	
	/**
	 * Each matching line overwrites the values saved by the line before it, so the last matching
	 * line wins.
	 */
	public void salvarDataHora() throws IOException {
		
		List<String> registros = new LeitorTxt()
				.setArquivo(arquivoComAData).executar();
		
		//DADOS_SINCRONIZACAO|C:\retta\demander\sincronizador\|Aplicacao-Desktop|1997-05-16 03:14:42|http://203.0.113.12:8666/Sincronizador/atualizador.zip
		for (String linha : registros) {
			if (linha.startsWith("DADOS_SINCRONIZACAO")) {
				// split takes a regex, so the pipe must be escaped; otherwise the line would be
				// split into single characters.
				String[] posicao = linha.split("\\|");
				// A matching line with fewer than four fields fails here with
				// ArrayIndexOutOfBoundsException and stops the loop.
				new SalvadorDataHoraUltimaBusca().setDataHora(posicao[3]).setPrecisaSalvar(true).executar();
				// Example: a line with five fields (indices 0 to 4) sets only the updater URL and
				// leaves urlNovaVersaoSincronizador unchanged.
				if (posicao.length > 4) {
					Const.urlAtualizadorDeVersao = posicao[4];
				}
				if (posicao.length > 5) {
					Const.urlNovaVersaoSincronizador = posicao[5];
				}
			}
		}
	}
}
