/*
 * Gathers entries through chained setters and writes them one by one, in order, when executar
 * runs.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.EscritorArquivoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes SQL traces to the log file, only when detailed logging is on.
 */
public class EscritorArquivoLogDetalhadoController {

    /**
     * Never cleared, so calling executar twice writes every entry twice.
     */
    private final List<String> registros = new ArrayList<>();

    public EscritorArquivoLogDetalhadoController setRegistro(String registro) {
        this.registros.add(registro);
        return this;
    }

    public EscritorArquivoLogDetalhadoController setListaDeRegistros(List<String> listaDeRegistros) {
        this.registros.addAll(listaDeRegistros);
        return this;
    }

    public void executar() {
        // The flag is read at write time: entries gathered while it was off are still written if
        // it is on now.
        if (!Configuracao.isHabilitarLogDetalhado()) {
            return;
        }
        for (String registro : registros) {
            EscritorArquivoLog.escrever(registro);
        }
    }
}
