package br.com.fennofen.sincronizador.Aplicacao.Threads;

import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Negocio.Controllers.TelaSincronizacaoController;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Timer of an automatic process. It starts paused. While automatic mode is on and it is not
 * paused, it counts the configured interval down in its label, one second per step, runs its
 * process when the count ends and starts over. While its process runs the other timer is paused.
 */
public abstract class CustomThreadTimer extends Thread {

    public enum Processo {BUSCA, ENVIO}

    /** Two counts that end in the same second still run one process after the other. */
    private static final Object EXECUCAO = new Object();

    protected ControladorInformacaoDeProcesso gerenciadorDeInformacao;

    protected JProgressBar jpProgress;

    private TelaSincronizacaoController gerenciadorDeSincronizacao;

    private Processo processo;

    private JLabel labelIntervalo;

    private volatile boolean pausado = true;

    private volatile boolean exibindoContagem = false;

    /** Seconds left; 0 means the count starts over from the interval. */
    private volatile long segundosRestantes = 0;

    public CustomThreadTimer comGerenciadorDeInformacao(ControladorInformacaoDeProcesso gerenciadorDeInformacao) {
        this.gerenciadorDeInformacao = gerenciadorDeInformacao;
        return this;
    }

    public CustomThreadTimer comGerenciadorDeSincronizacao(TelaSincronizacaoController gerenciadorDeSincronizacao) {
        this.gerenciadorDeSincronizacao = gerenciadorDeSincronizacao;
        return this;
    }

    public CustomThreadTimer setJpProgress(JProgressBar jpProgress) {
        this.jpProgress = jpProgress;
        return this;
    }

    public CustomThreadTimer setProcesso(Processo processo) {
        this.processo = processo;
        return this;
    }

    public CustomThreadTimer comLabelIntervalo(JLabel labelIntervalo) {
        this.labelIntervalo = labelIntervalo;
        return this;
    }

    public boolean isPausado() {
        return pausado;
    }

    public void pausar() {
        pausado = true;
        // A stopped count is not left on the screen.
        if (exibindoContagem) {
            exibindoContagem = false;
            SwingUtilities.invokeLater(() -> labelIntervalo.setText(""));
        }
    }

    /**
     * Resumes the count. The interval is read again, and a count longer than it is cut down to
     * it. The count is not started over, because each run of the other timer pauses and restarts
     * this one: starting over would keep a longer interval from ever ending.
     */
    public void reiniciar() {
        long intervalo = obterIntervaloEmSegundos();
        if (segundosRestantes <= 0 || segundosRestantes > intervalo) {
            segundosRestantes = intervalo;
        }
        pausado = false;
    }

    protected abstract long obterIntervaloEmSegundos();

    protected abstract String textoDaContagem(String tempoRestante);

    protected abstract void executarProcesso();

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
                if (pausado || !TelaSincronizacaoController.executarProcessosAutomaticos) {
                    continue;
                }
                if (--segundosRestantes > 0) {
                    exibirContagem();
                    continue;
                }
                executarComOutroPausado();
            } catch (InterruptedException e) {
                return;
            } catch (Throwable throwable) {
                // A failing step never ends the timer.
                MyLogger.exibirErroCompletoNoLog("Erro no timer do processo automático.", throwable);
            }
        }
    }

    private void exibirContagem() {
        long s = segundosRestantes;
        String texto = textoDaContagem(String.format("%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60));
        exibindoContagem = true;
        // On the event thread, in order with the texts ControladorInformacaoDeProcesso shows there.
        SwingUtilities.invokeLater(() -> labelIntervalo.setText(texto));
    }

    private void executarComOutroPausado() {
        Processo outro = processo == Processo.BUSCA ? Processo.ENVIO : Processo.BUSCA;
        exibindoContagem = false;
        synchronized (EXECUCAO) {
            // Stopped while waiting for the other process: the count starts over at the next restart.
            if (pausado || !TelaSincronizacaoController.executarProcessosAutomaticos) return;
            gerenciadorDeSincronizacao.pausarThreads(outro);
            try {
                executarProcesso();
            } finally {
                segundosRestantes = obterIntervaloEmSegundos();
                gerenciadorDeSincronizacao.reiniciarThreads(outro);
            }
        }
    }
}
