package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.Erp_Sankhya;

import com.google.gson.JsonObject;

/**
 * Runs one SQL query on the Sankhya service (DbExplorerSP.executeQuery) in a session of its own:
 * login, the query, logout.
 */
public class RequisicaoErpSankhya extends CustomRequisicaoErpSankhya {

    private String script;

    public RequisicaoErpSankhya setScript(String script) {
        this.script = script;
        return this;
    }

    /**
     * Returns the reply's JSON text; its responseBody.rows holds one array of values per row.
     */
    public String executarScript() throws Exception {
        String sessionId = new LoginErpSankhya().obterSessionID();
        try {
            JsonObject requestBody = new JsonObject();
            requestBody.addProperty("sql", script);

            JsonObject corpo = new JsonObject();
            corpo.addProperty("serviceName", "DbExplorerSP.executeQuery");
            corpo.add("requestBody", requestBody);

            String resposta = enviar(obterUrlRequest(sessionId), corpo.toString());

            validarCabecalhoRetornoDaAPI(resposta);

            return resposta;
        } finally {
            new LogoutErpSankhya().executar();
        }
    }
}
