/*
 * Supplies the automatic send's interval, countdown text and action to CustomThreadTimer, sending
 * through the inherited information controller and progress bar.
 */
package br.com.fennofen.sincronizador.Aplicacao.Threads;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Processos.ProcessoEnvio;

public class ThreadTimerEnvio extends CustomThreadTimer {

    @Override
    protected long obterIntervaloEmSegundos() {
        // Sends have no free-seconds override like searches; an out-of-range index gives 3600.
        return Configuracao.getInstance().obterIntervaloDeCadaEnvio();
    }

    @Override
    protected String textoDaContagem(String tempoRestante) {
        return "Próximo envio em " + tempoRestante;
    }

    @Override
    protected void executarProcesso() {
        new ProcessoEnvio()
                .setControllerInformacaoDeProcesso(gerenciadorDeInformacao)
                .setJpProgressEnvio(jpProgress)
                .executar();
    }
}
