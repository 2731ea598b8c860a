package br.com.fennofen.sincronizador.Aplicacao;

import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaDeSincronizacao;
import br.com.fennofen.sincronizador.Negocio.Controllers.TelaSincronizacaoController;

import java.awt.EventQueue;

/**
 * Entry point of Sincronizador.jar. The arguments go to the controller: "iniciar",
 * "iniciar_sem_exibir_aplicacao_aberta" and "habilitar_maquinas_especificas".
 */
public class Main {

    public static void main(String[] args) {
        EventQueue.invokeLater(() -> {
            TelaDeSincronizacao tela = new TelaDeSincronizacao();
            // executar adds the window listener, so it runs before the window is shown.
            new TelaSincronizacaoController().setTela(tela).setArgs(args).executar();
            tela.setVisible(true);
        });
    }
}
