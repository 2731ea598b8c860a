/*
 * Runs the update dialog. It styles the TelaAtualizacao dialog, then starts two DownloadWorker
 * downloads side by side into the default directory: the updater jar and the new program jar. Each
 * worker is given the shared aoFinalizarDownloads callback. A countdown field lets only the last
 * finish go on: it shows a restart message and, one second later, starts the updater as a separate
 * java process and ends the JVM. setTela must be called before inicializar, since every step reads
 * tela.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers;

import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaAtualizacao;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.Colors.MColors;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.PersonalizadorDaBarraDeTitulo;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;
import br.com.fennofen.sincronizador.infraestrutura.Workers.DownloadWorker;

import javax.swing.SwingConstants;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AtualizacaoController {

    private TelaAtualizacao tela;
    private File fileDestinoNovaVersao;

    /**
     * Writes the flag to Configuracao at once as 1 or 0 and returns this, so it can be chained
     * with setTela.
     */
    public AtualizacaoController setProcAutomaticosAtivo(boolean procAutomaticosAtivo) {
        Configuracao.getInstance()
                .salvarHabilitarIniciarProcessosAposUpdate(procAutomaticosAtivo ? 1 : 0);
        return this;
    }

    public AtualizacaoController setTela(TelaAtualizacao tela) {
        this.tela = tela;
        return this;
    }

    /**
     * Styles every label and bar first, so the dialog is filled in even when the method returns
     * early below. Both bars and progress labels start at 0% until the workers update them.
     */
    public void inicializar() throws Throwable {
        configurarCabecalho();
        tela.setModal(true);
        tela.setBackground(Color.WHITE);
        tela.panel_principal.setBackground(Color.WHITE);

        tela.label_titulo.setText("Baixando nova versão");
        tela.label_titulo.setFont(new Font("Dialog", Font.BOLD, 18));
        tela.label_titulo.setHorizontalAlignment(SwingConstants.CENTER);
        tela.label_titulo.setVerticalAlignment(SwingConstants.CENTER);

        tela.label_descricao_download_atualizador.setText("Download do atualizador");
        tela.label_descricao_download_atualizador.setHorizontalAlignment(SwingConstants.LEFT);
        tela.label_descricao_download_atualizador.setVerticalAlignment(SwingConstants.CENTER);

        tela.label_descricao_download_nova_versao.setText("Download da nova versão");
        tela.label_descricao_download_nova_versao.setHorizontalAlignment(SwingConstants.LEFT);
        tela.label_descricao_download_nova_versao.setVerticalAlignment(SwingConstants.CENTER);

        tela.label_progresso_download_atualizador.setText("0%");
        tela.label_progresso_download_atualizador.setHorizontalAlignment(SwingConstants.LEFT);
        tela.label_progresso_download_atualizador.setVerticalAlignment(SwingConstants.CENTER);

        tela.label_progresso_download_nova_versao.setText("0%");
        tela.label_progresso_download_nova_versao.setHorizontalAlignment(SwingConstants.LEFT);
        tela.label_progresso_download_nova_versao.setVerticalAlignment(SwingConstants.CENTER);

        tela.label_descricao_final.setText("");
        tela.progress_download_nova_versao.setStringPainted(true);
        tela.progress_download_atualizador.setStringPainted(true);
        tela.progress_download_nova_versao.setForeground(MColors.azul_demander);
        tela.progress_download_atualizador.setForeground(MColors.azul_demander);

        tela.label_descricao_final.setText("");
        tela.label_descricao_final.setHorizontalAlignment(SwingConstants.LEFT);
        tela.label_descricao_final.setVerticalAlignment(SwingConstants.CENTER);

        // Both URLs are checked before either download starts. Starting only one would leave
        // downloadsPendentes at 1, so the updater would never be launched; here an empty URL means
        // no worker starts and the callback never runs.
        if (Utils.isEmpty(Const.urlAtualizadorDeVersao)) {
            return;
        }

        if (Utils.isEmpty(Const.urlNovaVersaoSincronizador)) {
            return;
        }

        // This update.jar path must match the one built in chamarAtualizadorEFecharAplicacao,
        // which runs the file by that path.
        File fileDestinoAtualizador = new File(new Diretorio().obterDiretorioPadrao() + "/update.jar");
        new DownloadWorker()
                .setUrlDownload(Const.urlAtualizadorDeVersao)
                .setLabelDescPercentual(tela.label_progresso_download_atualizador)
                .setFileDestino(fileDestinoAtualizador)
                .setAoFinalizar(aoFinalizarDownloads)
                .setBarraDeProgresso(tela.progress_download_atualizador)
                .execute();

        // Kept in a field because the callback later passes this file's absolute path to the
        // updater.
        fileDestinoNovaVersao = new File(new Diretorio().obterDiretorioPadrao() + "/Sincronizador_new.jar");
        new DownloadWorker()
                .setUrlDownload(Const.urlNovaVersaoSincronizador)
                .setLabelDescPercentual(tela.label_progresso_download_nova_versao)
                .setFileDestino(fileDestinoNovaVersao)
                .setAoFinalizar(aoFinalizarDownloads)
                .setBarraDeProgresso(tela.progress_download_nova_versao)
                .execute();
    }

    /**
     * Any failure while setting the title bar is wrapped in a new Throwable that keeps the
     * original as its cause, and it stops inicializar before any download starts.
     */
    private void configurarCabecalho() throws Throwable {
        try {
            new PersonalizadorDaBarraDeTitulo()
                    .comTitulo("Verificando nova versão")
                    .noDialog(tela)
                    .personalizarJDialog();

        } catch (Throwable e) {
            throw new Throwable("Aconteceu um erro ao configurar o cabeçalho da tela de Configuração.", e);
        }
    }

    // Both downloads run at the same time and each one that ends well calls aoFinalizarDownloads on
    // the event thread; the updater is called only after both have finished.
    private int downloadsPendentes = 2;

    private final Runnable aoFinalizarDownloads = new Runnable() {
        @Override
        public void run() {
            try {
                // Pre-decrement: the first finish turns 2 into 1 and returns, and the second turns
                // 1 into 0 and goes on.
                if (--downloadsPendentes > 0) {
                    return;
                }

                tela.label_descricao_final.setText("O sincronizador será reiniciado!");

                // A single-thread scheduler runs the launch after one second, off the calling
                // thread, so the restart message stays on screen for that time. Calling shutdown
                // right after schedule still lets the delayed task run, by the executor's default
                // policy, and lets its thread end afterwards.
                ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();

                ses.schedule(() -> {
                    chamarAtualizadorEFecharAplicacao();
                }, 1, TimeUnit.SECONDS);
                ses.shutdown();

            } catch (Throwable e) {
                MyLogger.enviarAoSentry(e);
            }
        }
    };

    /**
     * Saves the configuration before anything else, because System.exit below ends the JVM. The
     * executable name comes from os.name: a value containing "linux" in any case gives
     * Sincronizador.jar, and anything else, for example "Windows 10", gives Sincronizador.exe.
     */
    private void chamarAtualizadorEFecharAplicacao() {
        try {
            Configuracao.getInstance().salvar();
            String pathExecutavel = Diretorio.obterDiretorioPadrao() + File.separatorChar;
            String nomeSO = System.getProperty("os.name");
            if (nomeSO.toLowerCase().contains("linux")) {
                pathExecutavel += "Sincronizador.jar";
            } else {
                pathExecutavel += "Sincronizador.exe";
            }
            // Arguments passed separately so paths containing spaces stay intact
            Runtime.getRuntime().exec(
                    new String[]{
                            "java",
                            "-jar",
                            Diretorio.obterDiretorioPadrao() + File.separatorChar + "update.jar",
                            this.fileDestinoNovaVersao.getAbsolutePath(),
                            pathExecutavel
                    }
            );
            Const.urlNovaVersaoSincronizador = null;
            Const.urlAtualizadorDeVersao = null;
            System.exit(0);
        } catch (Throwable e) {
            MyLogger.enviarAoSentry(e);
        }
    }

}
