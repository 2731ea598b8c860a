package br.com.fennofen.sincronizador.Aplicacao.Threads;

import br.com.fennofen.sincronizador.Negocio.Processos.Processo;

/**
 * Runs one manual send or search outside the event thread, then its aoTerminar callback.
 */
public class ThreadExecucaoProcesso extends Thread {

    private final Processo processo;

    private Runnable aoTerminar;

    public ThreadExecucaoProcesso(Processo processo) {
        this.processo = processo;
    }

    public ThreadExecucaoProcesso aoTerminar(Runnable aoTerminar) {
        this.aoTerminar = aoTerminar;
        return this;
    }

    @Override
    public void run() {
        // The callback runs even if the process throws, so the buttons are enabled again.
        try {
            processo.executar();
        } finally {
            aoTerminar.run();
        }
    }
}
