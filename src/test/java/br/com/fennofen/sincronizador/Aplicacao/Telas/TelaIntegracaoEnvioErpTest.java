/*
 * Checks that a send script, added under a name typed into an input dialog, is saved on the ERP
 * send-script screen. When the screen reopens, the script must be listed under the upper-cased
 * name with its SQL restored. The add button is only queued on the event thread, so
 * responderEntrada can answer the dialog from the test thread.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.abrir;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.esperar;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.naTela;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.obter;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.responderEntrada;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.fennofen.sincronizador.Dialogos;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.PastaDeTrabalho;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TelaIntegracaoEnvioErpTest {

    @Test
    void scriptSalvoEListadoAoReabrir() throws Exception {
        PastaDeTrabalho.limpar();
        Configuracao.newInstance();
        // The coluna[1] and REGISTRO[02] markers must come back unchanged after reopening.
        String script = "INSERT INTO pedido (numero) VALUES (coluna[1]) REGISTRO[02]";

        TelaIntegracaoEnvioErp tela = abrir(TelaIntegracaoEnvioErp::new);
        SwingUtilities.invokeLater(tela.btnAdicionarScript::doClick);
        responderEntrada("pedidos");
        esperar(() -> tela.list_scripts.getModel().getSize() == 1);
        try (Dialogos dialogos = new Dialogos()) {
            naTela(() -> {
                tela.textArea_comandoSQL.setText(script);
                tela.btnSalvarScript.doClick();
                tela.dispose();
            });
            // The success text may be in any of the captured dialogs, not only the last.
            assertTrue(dialogos.textos.stream().anyMatch(t -> t.contains("A consulta foi salva com sucesso.")), dialogos.textos.toString());
        }

        TelaIntegracaoEnvioErp reaberta = abrir(TelaIntegracaoEnvioErp::new);
        // "pedidos" is listed as "PEDIDOS", with the saved script selected on reopening.
        assertEquals("PEDIDOS", obter(() -> reaberta.list_scripts.getSelectedValue()));
        assertEquals(script, obter(() -> reaberta.textArea_comandoSQL.getText().trim()));
        naTela(reaberta::dispose);
    }
}
