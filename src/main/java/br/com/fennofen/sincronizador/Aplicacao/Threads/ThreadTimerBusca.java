/*
 * Supplies the automatic search's interval, countdown text and action to CustomThreadTimer; the
 * action runs a search marked automatic that reports through the inherited information controller
 * and progress bar.
 */
package br.com.fennofen.sincronizador.Aplicacao.Threads;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Processos.ProcessoBusca;

public class ThreadTimerBusca extends CustomThreadTimer {

    @Override
    protected long obterIntervaloEmSegundos() {
        // Read again on each call, so a changed setting applies the next time the timer asks.
        return Configuracao.getInstance().obterIntervaloDeCadaBusca();
    }

    @Override
    protected String textoDaContagem(String tempoRestante) {
        return "Próxima busca em " + tempoRestante;
    }

    @Override
    protected void executarProcesso() {
        new ProcessoBusca()
                .setProcAutomaticosAtivo()
                .comControllerDeInformacao(gerenciadorDeInformacao)
                .setJpProgressBusca(jpProgress)
                .executar();
    }
}
