package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.Erp_Sankhya;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a session on the Sankhya service with the configured user and password.
 */
public class LoginErpSankhya extends CustomRequisicaoErpSankhya {

    /**
     * Returns the jsessionid of the login reply. A refused login throws with the service's
     * message.
     */
    public String obterSessionID() throws Exception {
        String resposta = enviar(obterUrlLoginLogout("login"), null);

        validarCabecalhoRetornoDaAPI(resposta);

        Matcher matcher = Pattern.compile("<jsessionid>\\s*(.*?)\\s*</jsessionid>", Pattern.DOTALL).matcher(resposta);
        if (!matcher.find()) {
            throw new Exception("O Sankhya não retornou a sessão do login.");
        }
        return matcher.group(1);
    }
}
