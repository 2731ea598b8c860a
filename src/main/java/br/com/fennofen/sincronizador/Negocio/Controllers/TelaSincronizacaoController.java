/*
 * Drives the main synchronization window: it wires the screen's buttons, menu labels and window
 * events to this controller and runs the startup sequence. It also owns the two timer threads, one
 * for search and one for send, and lets the user run either process by hand. `executar` runs the
 * startup steps in a fixed order and needs `setTela` and `setArgs` to have been called first. The
 * static flag `executarProcessosAutomaticos` holds the current automatic or manual mode. It is
 * flipped by the start/stop button, read when the window is closing, and kept in line with the
 * button texts by `habilitarBtnParar` and `habilitarBtnIniciar`. Both timers share one
 * `ControladorInformacaoDeProcesso` and receive this controller, so pausing and restarting go
 * through the public `pausarThreads` and `reiniciarThreads` methods.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers;

import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaDeConfiguracao;
import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaDeSincronizacao;
import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaIntegracaoBuscaErp;
import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaIntegracaoEnvioErp;
import br.com.fennofen.sincronizador.Aplicacao.Threads.CustomThreadTimer;
import br.com.fennofen.sincronizador.Aplicacao.Threads.ThreadTimerBusca;
import br.com.fennofen.sincronizador.Aplicacao.Threads.ThreadTimerEnvio;
import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Negocio.AtualizacaoDeVersao.VerificadorDeAtualizacao;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Config.UcCriarEstruturaDePastas;
import br.com.fennofen.sincronizador.Negocio.GerenciadoresUtils.ExecutorProcessoEmThread;
import br.com.fennofen.sincronizador.Negocio.Processos.ProcessoBusca;
import br.com.fennofen.sincronizador.Negocio.Processos.ProcessoEnvio;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Sentry.MySentry;
import br.com.fennofen.sincronizador.infraestrutura.Utils.AplicacaoUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.ExibidorPaginaWeb;
import br.com.fennofen.sincronizador.infraestrutura.Utils.PersonalizadorDaBarraDeTitulo;
import br.com.fennofen.sincronizador.infraestrutura.Utils.SystemTrayMenu;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Acts as the single listener for the button actions, the clicks on the menu and directory labels,
 * and the main window's events, and tells the sources apart by comparing references.
 */
public class TelaSincronizacaoController implements ActionListener, MouseListener, WindowListener {

    /**
     * True while the timers run automatically and the manual buttons are disabled. It starts
     * false, so the first toggle switches to automatic mode. Being static, its value is shared by
     * every instance of this class.
     */
    public static boolean executarProcessosAutomaticos;

    // ==================================================================//

    private TelaDeSincronizacao tela;

    /**
     * Command-line arguments, checked for the flags "iniciar",
     * "iniciar_sem_exibir_aplicacao_aberta" and "habilitar_maquinas_especificas".
     */
    private String[] args;

    /**
     * Built in `inicializarThreadsBuscaEnvio` from the two interval labels and shared by both
     * timers and by the manual send and search processes.
     */
    private ControladorInformacaoDeProcesso gerenciadorDeInformacaoDeProcesso;

    /**
     * Stays null until `inicializarThreadsBuscaEnvio` runs, so any call to `pausarThreads` or
     * `reiniciarThreads` before then throws. It is built even when search is disabled, but it is
     * only started when search is enabled.
     */
    private CustomThreadTimer threadTimerBusca;

    private CustomThreadTimer threadTimerEnvio;

    // ==================================================================//


    public TelaSincronizacaoController setTela(TelaDeSincronizacao tela) {
        this.tela = tela;
        return this;
    }

    public TelaSincronizacaoController setArgs(String[] args) {
        this.args = args;
        return this;
    }

    /**
     * Builds the logger first so that any later failure can be written to the screen's log area.
     * Each step wraps its error with a message, and the first failure skips every remaining step
     * and is only logged, leaving the window half configured.
     */
    public void executar() {
        try {
            MyLogger.construirLogger(tela.areaTextoLogger);
            seAplicacaoJaAbertaFechaEssa();
            // Must run before `configurarComponentes` and the thread setup, because both read
            // `Configuracao.getInstance()`.
            inicializarConfiguracoes();
            configurarComponentes();
            verificarAtualizacaoDaVersaoAntiga();
            abrirTelaConfiguracaoSeTokenNaoValido();
            inicializarThreadsBuscaEnvio();
            // Runs after the threads exist, because switching to automatic mode calls
            // `reiniciarThreads` on both timers.
            precisaIniciarProcessos();
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoLog(throwable);
        }
    }

    private void seAplicacaoJaAbertaFechaEssa() {
        // When the argument "iniciar_sem_exibir_aplicacao_aberta" is present, no validation is
        // shown; in either case a refused start ends the JVM with status 1.
        boolean exibirValidacao = !AplicacaoUtils.existeArgParaProcessar(args, "iniciar_sem_exibir_aplicacao_aberta");
        if (!AplicacaoUtils.podeExecutarAplicacao(exibirValidacao)) {
            System.exit(1);
        }
    }

    /**
     * Gives the window and background a 900x604 size and each directory label 645x39, then
     * registers this controller on every clickable component.
     */
    private void configurarComponentes() throws Throwable {
        try {
            // Configurações da tela:
            tela.setPreferredSize(new Dimension(900, 604));
            tela.label_fundo.setPreferredSize(new Dimension(900, 604));
            // configurações para exibir os diretórios da empresa:
            tela.label_diretorioEnviar.setPreferredSize(new Dimension(645, 39));
            tela.label_diretorioEnviadosDemander.setPreferredSize(new Dimension(645, 39));
            tela.label_diretorioBuscados.setPreferredSize(new Dimension(645, 39));
            tela.label_diretorioEnviadosAoErp.setPreferredSize(new Dimension(645, 39));

            // -------------------- Adiciona Listeners ------------
            tela.label_diretorioEnviar.addMouseListener(this);
            tela.label_diretorioEnviadosDemander.addMouseListener(this);
            tela.label_diretorioEnviadosAoErp.addMouseListener(this);
            tela.label_diretorioBuscados.addMouseListener(this);
            tela.menuButton_configuracao.addMouseListener(this);
            tela.menuButton_integracaoBuscaErp.addMouseListener(this);
            tela.menuButton_integracaoEnvioErp.addMouseListener(this);
            tela.menuButton_ajuda.addMouseListener(this);
            tela.btnIniciarParar.addActionListener(this);
            tela.btnEnviar.addActionListener(this);
            tela.btnBuscar.addActionListener(this);
            // Se não estiver habilitado, deve ocultar o botão e o texto de intervalo de busca:
            if (!Configuracao.getInstance().isHabilitarProcessoDeBusca()) {
                tela.btnBuscar.setVisible(false);
                tela.textoIntervaloBusca.setVisible(false);
            }
            // Registers for `windowOpened`, which fills in the labels, and `windowClosing`, which
            // decides between the system tray and exiting.
            tela.addWindowListener(this);
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao configurar dimensões e listeners nos componentes da tela.", throwable);
        }
    }

    /**
     * Creates the folder structure before the configuration is read, then starts Sentry once the
     * configuration is loaded. `atualizarTela` calls this again, so each time the screen is
     * refreshed the configuration is reloaded and Sentry is started again.
     */
    private void inicializarConfiguracoes() throws Throwable {
        try {
            // Verifica se tem diretórios criados, se não tiver, cria:
            new UcCriarEstruturaDePastas().executar();
            // Preenche a configuração:
            Configuracao.newInstance();
            // Configura o sentry:
            MySentry.iniciar();
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao ler o arquivo de Configuração.", throwable);
        }
    }

    /**
     * Any failure from the update check is rethrown with the same message used by
     * `inicializarConfiguracoes`.
     */
    private void verificarAtualizacaoDaVersaoAntiga() throws Throwable {
        try {
            // Verifica se há atualização de versão a aplicar:
            new VerificadorDeAtualizacao().executar();
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao ler o arquivo de Configuração.", throwable);
        }
    }

    private void abrirTelaConfiguracaoSeTokenNaoValido() throws Throwable {
        try {
            // Se token for válido, não executa o restante:
            if (Configuracao.getInstance().isTokenDaEmpresaValido()) return;

            // Opens the configuration screen only when the company token is not valid; execution
            // then continues to the thread setup.
            new TelaDeConfiguracao().setVisible(true);
        } catch (Throwable throwable) {
            throw new Throwable(throwable);
        }
    }

    /**
     * Both timers get the shared information controller, this controller, their own progress bar,
     * their process tag and the interval label they update.
     */
    private void inicializarThreadsBuscaEnvio() throws Throwable {
        try {
            // THREAD BUSCA E ENVIO:
            gerenciadorDeInformacaoDeProcesso = new ControladorInformacaoDeProcesso()
                    .comLabelInformacaoEnvio(tela.textoIntervaloEnvio)
                    .comLabelInformacaoBusca(tela.textoIntervaloBusca);
            // Thread do processo de busca:
            threadTimerBusca = new ThreadTimerBusca()
                    .comGerenciadorDeInformacao(gerenciadorDeInformacaoDeProcesso)
                    .comGerenciadorDeSincronizacao(this)
                    .setJpProgress(tela.jpProgressBusca)
                    .setProcesso(CustomThreadTimer.Processo.BUSCA)
                    .comLabelIntervalo(tela.textoIntervaloBusca);
            // Thread do processo de envio:
            threadTimerEnvio = new ThreadTimerEnvio()
                    .comGerenciadorDeInformacao(gerenciadorDeInformacaoDeProcesso)
                    .comGerenciadorDeSincronizacao(this)
                    .setJpProgress(tela.jpProgressEnvio)
                    .setProcesso(CustomThreadTimer.Processo.ENVIO)
                    .comLabelIntervalo(tela.textoIntervaloEnvio);
            // Só inicia Thread de busca se estiver habilitado o processo de busca:
            if (Configuracao.getInstance().isHabilitarProcessoDeBusca()) {
                threadTimerBusca.start();
            }
            threadTimerEnvio.start();
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao iniciar Threads de busca e envio.", throwable);
        }
    }

    /**
     * Checks are in priority order: the "iniciar" argument first, then the one-shot post-update
     * flag, then the permanent auto-start setting. Since the flag starts false, the single toggle
     * in each case switches to automatic mode.
     */
    private void precisaIniciarProcessos() throws Exception {
        if(AplicacaoUtils.existeArgParaProcessar(args, "iniciar")){
            alterarBtnIniciarParar();
        } else if (Configuracao.getInstance().isHabilitarIniciarProcessosAposUpdate()) {
            alterarBtnIniciarParar();
            // Resets and saves the post-update flag so that automatic start after an update
            // happens only on the next launch.
            Configuracao.getInstance().salvarHabilitarIniciarProcessosAposUpdate(0);
            Configuracao.getInstance().salvar();
        } else if (Configuracao.getInstance().isHabilitarIniciarProcessos()) {
            alterarBtnIniciarParar();
        }
    }

    // ==================================================================//

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Compares references to the screen's own button fields, so only the buttons
            // registered in `configurarComponentes` are matched.
            if (e.getSource() == tela.btnEnviar) {// clicou no btn enviar
                MyLogger.logarEmArquivo("Clicou em ENVIAR");
                enviar();
            } else if (e.getSource() == tela.btnBuscar) {// clicou no btn buscar
                MyLogger.logarEmArquivo("Clicou em BUSCAR");
                buscar();
            } else if (e.getSource() == tela.btnIniciarParar) {// clicou no btn iniciar/parar
                // The log records the state before the toggle: true means the click is stopping
                // the processes.
                if (executarProcessosAutomaticos) {
                    MyLogger.logarEmArquivo("Clicou em PARAR");
                } else {
                    MyLogger.logarEmArquivo("Clicou em INICIAR");
                }
                alterarBtnIniciarParar();
            }
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoLog(throwable);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        try {
            // Menu buttons open screens or the manual, while directory labels open the matching
            // default folder in the desktop file browser.
            if (e.getSource() == tela.menuButton_configuracao) {
                abrirTelaConfiguracao();
            } else if (e.getSource() == tela.menuButton_integracaoBuscaErp) {
                abrirIntegracaoBuscaErp();
            } else if (e.getSource() == tela.menuButton_integracaoEnvioErp) {
                abrirIntegracaoEnvioErp();
            } else if (e.getSource() == tela.menuButton_ajuda) {
                abrirManualDemander();
            } else if (e.getSource() == tela.label_diretorioEnviar) {
                abrirExplorer(Diretorio.obterDiretorioPadraoPastaEnviar());
            } else if (e.getSource() == tela.label_diretorioEnviadosDemander) {
                abrirExplorer(Diretorio.obterDiretorioPadraoPastaEnviadosDemander());
            } else if (e.getSource() == tela.label_diretorioBuscados) {
                // Abre para o diretório de buscados:
                abrirExplorer(Diretorio.obterDiretorioPadraoPastaBuscados());
            } else if (e.getSource() == tela.label_diretorioEnviadosAoErp) {
                // Abre para o diretório de enviados ao erp:
                abrirExplorer(Diretorio.obterDiretorioPadraoPastaEnviadosERP());
            }
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoLog(throwable);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void windowOpened(WindowEvent e) {
        try {
            // Fills the labels only when the window opens, because it depends on the configuration
            // loaded during startup. Errors are shown in a dialog with their message only.
            atualizarTela();
        } catch (Throwable throwable) {
            JOptionPane.showMessageDialog(null, throwable.getMessage());
        }
    }

    @Override
    public void windowClosing(WindowEvent e) {
        try {
            // Cria ícone na Bandeja (system tray):
            criarMenuSystemTray();
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoLog(throwable);
        }
    }

    @Override
    public void windowClosed(WindowEvent e) {

    }

    @Override
    public void windowIconified(WindowEvent e) {

    }

    @Override
    public void windowDeiconified(WindowEvent e) {

    }

    @Override
    public void windowActivated(WindowEvent e) {

    }

    @Override
    public void windowDeactivated(WindowEvent e) {

    }

    // ==================================================================//

    private void criarMenuSystemTray() throws Throwable {
        try {
            if (executarProcessosAutomaticos) {
                new SystemTrayMenu(tela);
            } else {
                // Ends the JVM with status 0 when no automatic processes are running.
                System.exit(0);
            }
        } catch (Throwable throwable) {
            throw new Throwable("Não consegui adicionar a aplicação no menu bandeja.", throwable);
        }
    }

    // Abrir algum diretório no explorer do windows:
    private void abrirExplorer(String path) throws Throwable {
        // A path that does not exist is ignored without any message.
        File pasta = new File(path);
        if (pasta.exists()) {
            Desktop.getDesktop().open(pasta);
        }
    }

    private void abrirTelaConfiguracao() throws Throwable {
        try {
            // Stops both timers and switches to manual mode before the configuration can change
            // under them.
            pausarThreads();
            habilitarBtnIniciar();
            // Seta constante para exibir máquinas específicas:
            Const.exibirMaquinasEspecificas = AplicacaoUtils.existeArgParaProcessar(args, "habilitar_maquinas_especificas");
            TelaDeConfiguracao telaConfiguracao = new TelaDeConfiguracao();
            telaConfiguracao.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    // On close, it reloads the configuration into the labels and then restarts
                    // both timers. `executarProcessosAutomaticos` stays false and the button still
                    // reads "Iniciar".
                    try {
                        atualizarTela();
                        reiniciarThreads();
                    } catch (Throwable throwable) {
                        MyLogger.exibirErroCompletoNoDialog(throwable);
                    }
                }
            });
            telaConfiguracao.setVisible(true);
        } catch (Throwable throwable) {
            throw new Throwable("Não consegui abrir a tela de Configuração", throwable);
        }
    }

    private void abrirIntegracaoBuscaErp() throws Throwable {
        try {
            // Same pause-then-manual step as the configuration screen. Here the timers are not
            // restarted when the integration screen closes.
            pausarThreads();
            habilitarBtnIniciar();
            new TelaIntegracaoBuscaErp().setVisible(true);
        } catch (Throwable throwable) {
            throw new Throwable("Não consegui abrir a tela Integração de busca no ERP.", throwable);
        }
    }

    private void abrirIntegracaoEnvioErp() throws Throwable {
        try {
            pausarThreads();
            habilitarBtnIniciar();
            new TelaIntegracaoEnvioErp().setVisible(true);
        } catch (Throwable throwable) {
            throw new Throwable("Não consegui abrir a tela Integração de envio ao ERP.", throwable);
        }
    }

    private void abrirManualDemander() throws Throwable {
        try {
            new ExibidorPaginaWeb().manualDemander();
        } catch (Throwable throwable) {
            throw new Throwable("Não consegui abrir o site do Demander.", throwable);
        }
    }

    private void alterarBtnIniciarParar() {
        // Flips the flag, then calls the matching helper, which pauses or restarts the timers,
        // updates the buttons and sets the flag again explicitly.
        executarProcessosAutomaticos = !executarProcessosAutomaticos;
        if (executarProcessosAutomaticos) {
            habilitarBtnParar();
        } else {
            habilitarBtnIniciar();
        }
    }

    private void enviar() throws Throwable {
        try {
            // Runs one send on its own thread. The executor also receives the three buttons and
            // both timers along with the process.
            new ExecutorProcessoEmThread()
                    .setProcesso(new ProcessoEnvio()
                            .setControllerInformacaoDeProcesso(gerenciadorDeInformacaoDeProcesso)
                            .setJpProgressEnvio(tela.jpProgressEnvio))
                    .setBtnBuscar(tela.btnBuscar)
                    .setBtnEnviar(tela.btnEnviar)
                    .setBtnIniciarParar(tela.btnIniciarParar)
                    .setThreadTimerBusca(threadTimerBusca)
                    .setThreadTimerEnvio(threadTimerEnvio)
                    .executar();
        } catch (Throwable throwable) {
            throw new Throwable("Aconteceu um erro inesperado no processo de envio de dados ao Demanderweb.", throwable);
        }
    }

    private void buscar() throws Throwable {
        try {
            // Same pattern as `enviar`, with a `ProcessoBusca` that reports to the search progress
            // bar.
            new ExecutorProcessoEmThread()
                    .setProcesso(new ProcessoBusca()
                            .comControllerDeInformacao(gerenciadorDeInformacaoDeProcesso)
                            .setJpProgressBusca(tela.jpProgressBusca))
                    .setBtnBuscar(tela.btnBuscar)
                    .setBtnEnviar(tela.btnEnviar)
                    .setBtnIniciarParar(tela.btnIniciarParar)
                    .setThreadTimerBusca(threadTimerBusca)
                    .setThreadTimerEnvio(threadTimerEnvio)
                    .executar();
        } catch (Throwable throwable) {
            throw new Throwable("Aconteceu um erro inesperado no processo de busca de dados do Demanderweb.", throwable);
        }
    }

    private void atualizarTela() throws Throwable {
        try {
            // Reloads the configuration first so that the company name, directories and icon
            // reflect the latest saved values.
            inicializarConfiguracoes();
            tela.lblNomeEmpresa.setText(Utils.obterNomeDaEmpresa());
            // Monta os textos de diretórios contendo par de reticências:
            tela.label_diretorioEnviar.setText(ajustarDiretorio(Diretorio.obterDiretorioPadraoPastaEnviar()));
            tela.label_diretorioEnviadosDemander.setText(ajustarDiretorio(Diretorio.obterDiretorioPadraoPastaEnviadosDemander()));
            tela.label_diretorioBuscados.setText(ajustarDiretorio(Diretorio.obterDiretorioPadraoPastaBuscados()));
            tela.label_diretorioEnviadosAoErp.setText(ajustarDiretorio(Diretorio.obterDiretorioPadraoPastaEnviadosERP()));

            String iconPath = Configuracao.getInstance().getDiretorioIconeAmbiente();

            // An empty path clears the icon. Otherwise the path is loaded as a classpath resource,
            // and a missing resource makes `requireNonNull` throw, which is then wrapped below.
            if (iconPath.isEmpty()) tela.lblIconeAmbiente.setIcon(null);
            else tela.lblIconeAmbiente.setIcon(new ImageIcon(Objects.requireNonNull(this.getClass().getResource(iconPath))));

            // Applies the custom title "Demander Sincronizador" to this frame's title bar.
            new PersonalizadorDaBarraDeTitulo()
                    .comTitulo("Demander Sincronizador")
                    .noFrame(tela)
                    .personalizarJFrame();
        } catch (Throwable throwable) {
            throw new Throwable("Aconteceu um erro inesperado ao atualizar a tela de sincronização.", throwable);
        }
    }

    private String ajustarDiretorio(String dir) {
        // Paths under 70 characters are returned unchanged. For a 100-character path, the result
        // is its first 35 characters, "...", and its last 35, giving 73 characters.
        if (dir.length() < 70) return dir;
        String novoDir = dir.substring(0, 35);
        novoDir += "...";
        novoDir += dir.substring(dir.length() - 35);

        return novoDir;
    }

    private void habilitarBtnParar() {
        // Restarts the timers before the manual buttons are disabled, so manual runs cannot start
        // while automatic mode is on.
        reiniciarThreads();
        tela.btnIniciarParar.setText("Parar");
        tela.btnBuscar.setEnabled(false);
        tela.btnEnviar.setEnabled(false);
        executarProcessosAutomaticos = true;
    }

    private void habilitarBtnIniciar() {
        // Pauses the timers and re-enables manual send and search.
        pausarThreads();
        tela.btnIniciarParar.setText("Iniciar");
        tela.btnBuscar.setEnabled(true);
        tela.btnEnviar.setEnabled(true);
        executarProcessosAutomaticos = false;
    }

    // ==================================================================//

    public void pausarThreads() {
        // Pauses the send timer, then the search timer. The search timer is paused even when
        // search is disabled and it was never started.
        threadTimerEnvio.pausar();
        threadTimerBusca.pausar();
    }

    public void pausarThreads(CustomThreadTimer.Processo processo) {
        // Acts on one timer only; any other value, including null, does nothing.
        if (processo == CustomThreadTimer.Processo.ENVIO) {
            threadTimerEnvio.pausar();
        } else if (processo == CustomThreadTimer.Processo.BUSCA) {
            threadTimerBusca.pausar();
        }
    }

    public void reiniciarThreads() {
        // Restarts search, then send, without checking whether search is enabled.
        threadTimerBusca.reiniciar();
        threadTimerEnvio.reiniciar();
    }

    public void reiniciarThreads(CustomThreadTimer.Processo processo) {
        // Restarts only the timer named by `processo`; any other value does nothing.
        if (processo == CustomThreadTimer.Processo.ENVIO) {
            threadTimerEnvio.reiniciar();
        } else if (processo == CustomThreadTimer.Processo.BUSCA) {
            threadTimerBusca.reiniciar();
        }
    }

    // ==================================================================//
}
