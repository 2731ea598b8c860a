package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.Erp_Sankhya;

/**
 * Ends the session that the configured user opened on the Sankhya service.
 */
public class LogoutErpSankhya extends CustomRequisicaoErpSankhya {

    public void executar() throws Exception {
        validarCabecalhoRetornoDaAPI(enviar(obterUrlLoginLogout("logout"), null));
    }
}
