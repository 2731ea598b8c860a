/*
 * Drives the whole application through its Swing windows. iniciar launches Main and returns the
 * main window, which is kept in the static field tela. The tests must run in @Order sequence
 * because each builds on the state the previous one left. The helpers janela, esperar and clicar
 * find showing windows, poll for conditions and press buttons on the event thread, and
 * MainIniciarTest reuses them.
 */
package br.com.fennofen.sincronizador.Aplicacao;

import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaDeConfiguracao;
import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaDeSincronizacao;
import br.com.fennofen.sincronizador.Dialogos;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Controllers.TelaSincronizacaoController;
import br.com.fennofen.sincronizador.PastaDeTrabalho;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/** One start of the program, as main() does it, shared by the tests in their order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainTest {

    /**
     * Base64 of a company name and a number joined by "||". The first test expects the name part
     * to appear in lblNomeEmpresa.
     */
    static final String TOKEN = Base64.getEncoder().encodeToString("Empresa Teste||42".getBytes(StandardCharsets.UTF_8));

    static Dialogos dialogos;
    /**
     * Set by the first test and read by every later one, so running a later test alone finds null.
     */
    static TelaDeSincronizacao tela;

    @BeforeAll
    static void fecharMensagens() {
        dialogos = new Dialogos();
    }

    @AfterAll
    static void pararDeFecharMensagens() {
        dialogos.close();
    }

    /**
     * Starts the program in the emptied working folder. The configuration dialog must open before
     * the main window, with the folders and the configuration file already created; it is
     * answered with a valid token as a user would.
     */
    static TelaDeSincronizacao iniciar(String... args) throws Exception {
        // Emptying the folder first means the program finds no configuration and must ask for one.
        PastaDeTrabalho.limpar();
        // The single-instance lock then lives in this build's working folder.
        System.setProperty("java.io.tmpdir", PastaDeTrabalho.raiz().getPath());
        Main.main(args);
        TelaDeConfiguracao configuracao = esperar(() -> janela(TelaDeConfiguracao.class));
        assertNull(janela(TelaDeSincronizacao.class));
        for (String pasta : new String[]{Const.DIR_CONFIGURACAO_PROPERTIES, Const.DIR_PASTA_ARQUIVOS_ENVIAR,
                Const.DIR_PASTA_ARQUIVOS_ENVIADOS_DEMANDER, Const.DIR_PASTA_ARQUIVOS_BUSCADOS, Const.DIR_PASTA_ARQUIVOS_ENVIADOS_ERP}) {
            assertTrue(new File(pasta).exists(), pasta);
        }
        // Swing components are touched only on the event thread. invokeAndWait returns after the
        // click handler has run.
        SwingUtilities.invokeAndWait(() -> {
            configuracao.tfieldTokenCliente.setText(TOKEN);
            configuracao.btnSalvar.doClick();
        });
        return esperar(() -> janela(TelaDeSincronizacao.class));
    }

    @SuppressWarnings("unchecked")
    static <T extends Window> T janela(Class<T> classe) {
        for (Window janela : Window.getWindows()) {
            // isShowing excludes windows that were created but are hidden or disposed. The first
            // match wins.
            if (classe.isInstance(janela) && janela.isShowing()) return (T) janela;
        }
        return null;
    }

    /** Polls for up to 15 s until the value is neither null nor false. */
    static <T> T esperar(Callable<T> condicao) throws Exception {
        // 150 tries of 100 ms give the 15 s limit; the time each condition takes adds to it.
        for (int i = 0; i < 150; i++) {
            T valor = condicao.call();
            if (valor != null && !Boolean.FALSE.equals(valor)) return valor;
            Thread.sleep(100);
        }
        // fail always throws; its generic return type lets it stand as the method's return value.
        return fail("Esperou 15 s em vão");
    }

    static void clicar(AbstractButton botao) throws Exception {
        SwingUtilities.invokeAndWait(botao::doClick);
    }

    static void assertModoAutomatico(boolean ligado) {
        // The static flag and the screen are both checked, so state and display must agree.
        assertEquals(ligado, TelaSincronizacaoController.executarProcessosAutomaticos);
        assertEquals(ligado ? "Parar" : "Iniciar", tela.btnIniciarParar.getText());
        assertEquals(!ligado, tela.btnEnviar.isEnabled());
        assertEquals(!ligado, tela.btnBuscar.isEnabled());
    }

    @Test
    @Order(1)
    void abreAJanelaDepoisDaConfiguracaoComAsPastasEOArquivoCriados() throws Exception {
        tela = iniciar();
        esperar(() -> "Empresa Teste".equals(tela.lblNomeEmpresa.getText()));
        // The Salvar click must have written the token to the configuration file.
        assertTrue(Files.readString(new File(Const.DIR_CONFIGURACAO_PROPERTIES).toPath()).contains("Token da empresa=" + TOKEN));
        assertTrue(tela.label_diretorioEnviadosDemander.getText().endsWith(Const.DIR_PASTA_ARQUIVOS_ENVIADOS_DEMANDER));
        assertFalse(tela.jpProgressBusca.isVisible() || tela.jpProgressEnvio.isVisible());
        assertModoAutomatico(false);
    }

    @Test
    @Order(2)
    void iniciarPararAlternaOModoAutomaticoEOsBotoes() throws Exception {
        clicar(tela.btnIniciarParar);
        assertModoAutomatico(true);
        clicar(tela.btnIniciarParar);
        assertModoAutomatico(false);
    }

    @Test
    @Order(3)
    void noModoAutomaticoOTimerRodaABuscaAoFimDaContagemEAgendaOutra() throws Exception {
        // A search every second, against a closed port here: every run fails at the download.
        int porta;
        // Opening and closing a socket on port 0 yields a port that was free, so nothing listens
        // there afterwards.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        Configuracao.getInstance().salvarTempoIntervaloBusca(1);
        Const.hostWebservicePersonalizadoUnico = "http://localhost:" + porta;
        // The one-second interval and the host are set and saved before the automatic mode is
        // switched on.
        Configuracao.getInstance().salvar();
        clicar(tela.btnIniciarParar);
        // split with limit -1 gives one more part than there are matches. More than 2 parts means
        // at least two finished searches, which shows the timer scheduled another run.
        esperar(() -> tela.areaTextoLogger.getText().split("Processo de busca finalizado!", -1).length > 2);
        assertTrue(tela.areaTextoLogger.getText().contains("localhost:" + porta));
        // Turned off again so the next test starts in manual mode.
        clicar(tela.btnIniciarParar);
    }

    @Test
    @Order(4)
    void enviarRodaOEnvioEmOutraThreadEReabilitaOsBotoes() throws Exception {
        clicar(tela.btnEnviar);
        // Both conditions are awaited because the log line and the re-enabled buttons may appear
        // at different moments.
        esperar(() -> tela.areaTextoLogger.getText().contains("Processo de envio finalizado!") && tela.btnIniciarParar.isEnabled());
        assertModoAutomatico(false);
    }
}
