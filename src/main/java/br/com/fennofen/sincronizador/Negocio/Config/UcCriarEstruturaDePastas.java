package br.com.fennofen.sincronizador.Negocio.Config;

import br.com.fennofen.sincronizador.Negocio.Controllers.CriacaoEstruturaInicialController;

import java.io.File;

/**
 * Creates the folders that are missing, and the default configuration file only when there is none,
 * so the user's file is never appended to.
 */
public class UcCriarEstruturaDePastas {

    public void executar() throws Exception {
        CriacaoEstruturaInicialController criacao = new CriacaoEstruturaInicialController();
        criacao.criarPastas();
        criacao.executar(!new File(Const.DIR_CONFIGURACAO_PROPERTIES).exists());
    }
}
