/*
 * Tests the Sankhya connection by logging in to obtain a session ID and then logging out; an
 * exception from either step reaches the caller.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.Erp_Sankhya.LoginErpSankhya;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.Erp_Sankhya.LogoutErpSankhya;

public class TestarConexaoSankhya {

    public void executar() throws Throwable {
        // pega a sessionid
        new LoginErpSankhya().obterSessionID();

        // faz uma saida
        new LogoutErpSankhya().executar();
    }

}
