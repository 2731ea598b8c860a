/*
 * Checks the general settings screen. An empty token is refused with a message, and the screen
 * stays open with the send interval unchanged. A valid token, with intervals and removal options,
 * is saved and read back from the configuration file. Each test starts from a cleared working
 * folder and a fresh Configuracao.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.abrir;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.naTela;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.fennofen.sincronizador.Dialogos;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.PastaDeTrabalho;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TelaDeConfiguracaoTest {

    /**
     * The token is built once at class load from a fixed UTF-8 text, and the reload must return
     * this exact Base64 string.
     */
    private static final String TOKEN = Base64.getEncoder().encodeToString("Empresa Teste‖||1".getBytes(StandardCharsets.UTF_8));

    @BeforeEach
    void preparar() throws Exception {
        PastaDeTrabalho.limpar();
        Configuracao.newInstance();
    }

    @Test
    void recusaTokenVazioEFicaAberta() throws Exception {
        try (Dialogos dialogos = new Dialogos()) {
            TelaDeConfiguracao tela = abrir(TelaDeConfiguracao::new);
            naTela(() -> {
                tela.tfieldTokenCliente.setText("");
                tela.jboxTimerProcessoEnvio.setSelectedIndex(2);
                tela.btnSalvar.doClick();
            });

            // The message is matched in two pieces around the accented letter, so the check holds
            // however that character comes through.
            assertTrue(dialogos.textos.stream().anyMatch(t -> t.contains("Token n") && t.contains("o pode ser vazio!")), dialogos.textos.toString());
            assertTrue(tela.isShowing());
            // 3 is the index a fresh configuration holds here, so the 2 chosen on the screen was
            // not saved.
            assertEquals(3, Configuracao.getInstance().obterIndexIntervaloEnvio());
            naTela(tela::dispose);
        }
    }

    @Test
    void salvaTokenIntervalosERemocaoNoArquivo() throws Exception {
        try (Dialogos dialogos = new Dialogos()) {
            TelaDeConfiguracao tela = abrir(TelaDeConfiguracao::new);
            naTela(() -> {
                tela.tfieldTokenCliente.setText(TOKEN);
                tela.jboxTimerProcessoEnvio.setSelectedIndex(2);
                tela.jboxTimerProcessoBusca.setSelectedIndex(4);
                tela.checkBoxRemoverArqLogs.setSelected(true);
                tela.tfieldMaxDiasArqLogs.setText("7");
                tela.checkBoxRemoverArqZip.setSelected(true);
                tela.tfieldMaxDiasArqZip.setText("12");
                tela.btnSalvar.doClick();
            });
            // The screen disposes itself only after a successful save; the dialog texts are shown
            // if it did not.
            assertFalse(tela.isDisplayable(), dialogos.textos.toString());
        }

        // Whatever is in memory now is overwritten by what the file holds.
        Const.token = "";
        Const.posIntervaloEnvio = Const.posIntervaloBusca = 3;
        Const.tempoIntervaloBusca = 0;
        Const.habilitarRemocaoArquivosDeLogs = Const.habilitarRemocaoArquivosZip = 0;
        Const.diasHistoricoArquivosDeLogs = Const.diasHistoricoArquivosZip = 30;
        Configuracao.newInstance();

        Configuracao c = Configuracao.getInstance();
        assertEquals(TOKEN, c.obterToken());
        assertEquals(2, c.obterIndexIntervaloEnvio());
        assertEquals(4, c.obterIndexIntervaloBusca());
        assertTrue(c.isHabilitadoRemocaoArqPastaLogs());
        assertEquals(7, c.obterDiasHistoricoArquivosDeLogs());
        assertTrue(c.isHabilitadoRemocaoArqPastaZip());
        assertEquals(12, c.obterDiasHistoricoArquivosZip());
        // Removal of fetched files was not ticked on the screen, so it stays off after the reload.
        assertFalse(c.isHabilitadoRemocaoArqPastaBuscados());
    }
}
