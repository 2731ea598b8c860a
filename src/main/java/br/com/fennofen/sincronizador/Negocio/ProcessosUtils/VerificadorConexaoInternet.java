/*
 * Checks internet access by requesting known sites. executar returns at once without checking;
 * executar2 tries each address in Const.sitesParaVerificarConexao in order, returns at the first
 * that answers with a status below 400, and otherwise throws a Throwable listing each site's
 * error.
 */
package br.com.fennofen.sincronizador.Negocio.ProcessosUtils;

import br.com.fennofen.sincronizador.Negocio.Config.Const;

import java.net.HttpURLConnection;
import java.net.URL;

public class VerificadorConexaoInternet {

    public static void executar() throws Throwable {
        return;
    }

    public static void executar2() throws Throwable {
        String erros = "";
        for (String site : Const.sitesParaVerificarConexao) {
            try {
                if (consegueConectarNoSite(site)) {
                    return;
                }
                erros += String.format("Site: %s. Erro: %s", site, "respondeu com status de erro");
            } catch (Throwable throwable) {
                erros += String.format("Site: %s. Erro: %s", site, throwable.getMessage());
            }
        }

        // An empty site list leaves erros empty, so executar2 returns without throwing.
        if (!erros.isEmpty()) {
            throw new Throwable(String.format("Sem conexão com a internet. Detalhes: %s", erros));
        }
    }

    private static boolean consegueConectarNoSite(String site) throws Throwable {
        URL url = new URL(site);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        // Each attempt waits at most five seconds to connect and five to read.
        httpConn.setConnectTimeout(5000);
        httpConn.setReadTimeout(5000);
        try {
            httpConn.connect();

            return httpConn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
        } finally {
            httpConn.disconnect();
        }
    }

}
