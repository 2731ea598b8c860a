/*
 * Runs a Processo on a ThreadExecucaoProcesso while the search and send timers are paused and the
 * three buttons are disabled, then re-enables the buttons and restarts the timers once the process
 * ends. All six setters must be called before executar, because every private step dereferences
 * those fields. The timers are restarted only if they were not both paused beforehand, so a pause
 * the user set earlier survives a manual run.
 */
package br.com.fennofen.sincronizador.Negocio.GerenciadoresUtils;

import br.com.fennofen.sincronizador.Aplicacao.Threads.CustomThreadTimer;
import br.com.fennofen.sincronizador.Aplicacao.Threads.ThreadExecucaoProcesso;
import br.com.fennofen.sincronizador.Negocio.Processos.Processo;

import javax.swing.JButton;

public class ExecutorProcessoEmThread {

    private Processo processo;

    private CustomThreadTimer threadTimerBusca;
    private CustomThreadTimer threadTimerEnvio;

    private JButton btnBuscar;
    private JButton btnEnviar;
    private JButton btnIniciarParar;

    public ExecutorProcessoEmThread setBtnBuscar(JButton btnBuscar) {
        this.btnBuscar = btnBuscar;
        return this;
    }

    public ExecutorProcessoEmThread setBtnEnviar(JButton btnEnviar) {
        this.btnEnviar = btnEnviar;
        return this;
    }

    public ExecutorProcessoEmThread setBtnIniciarParar(JButton btnIniciarParar) {
        this.btnIniciarParar = btnIniciarParar;
        return this;
    }

    public ExecutorProcessoEmThread setThreadTimerBusca(CustomThreadTimer threadTimerBusca) {
        this.threadTimerBusca = threadTimerBusca;
        return this;
    }

    public ExecutorProcessoEmThread setThreadTimerEnvio(CustomThreadTimer threadTimerEnvio) {
        this.threadTimerEnvio = threadTimerEnvio;
        return this;
    }

    public ExecutorProcessoEmThread setProcesso(Processo processo) {
        this.processo = processo;
        return this;
    }

    public void executar() {
        executarProcessoEmThread();
    }

    private void executarProcessoEmThread() {

        // Read before pausarThreads, because reading it afterwards would always give true and the
        // timers would never restart.
        boolean threadEstaoPausadas = threadPausadas();

        pausarThreads();
        situacaoBotoes(false);

        new ThreadExecucaoProcesso(processo)
                .aoTerminar(() -> {

                    // Runs through the aoTerminar callback after the process finishes, not when
                    // start returns.
                    situacaoBotoes(true);

                    if (!threadEstaoPausadas) {
                        reiniciarThreads();
                    }
                })
                .start();
    }

    private void situacaoBotoes(boolean situacao) {
        btnEnviar.setEnabled(situacao);
        btnBuscar.setEnabled(situacao);
        btnIniciarParar.setEnabled(situacao);
    }

    private void pausarThreads() {
        threadTimerEnvio.pausar();
        threadTimerBusca.pausar();
    }

    private void reiniciarThreads() {
        threadTimerEnvio.reiniciar();
        threadTimerBusca.reiniciar();
    }

    /**
     * True only when both timers are paused. If only the send timer was paused this gives false,
     * so both timers are restarted after the run.
     */
    private boolean threadPausadas() {
        return threadTimerEnvio.isPausado() && threadTimerBusca.isPausado();
    }
}
