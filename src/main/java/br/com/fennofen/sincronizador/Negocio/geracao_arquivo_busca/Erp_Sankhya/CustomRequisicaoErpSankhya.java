/*
 * Builds the Sankhya service URLs from Configuracao, posts requests over HTTP and checks the reply
 * text. The login and logout URLs carry the configured user and password, while obterUrlRequest
 * needs a session id from the caller. validarCabecalhoRetornoDaAPI accepts a reply only if every
 * required field name appears in it; otherwise it throws with the text that extrairMensagemErro
 * pulls from an XML statusMessage.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.Erp_Sankhya;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomRequisicaoErpSankhya {

    public String obterLogin(){
        return Configuracao.getInstance().obterUsuarioConexaoDBBusca();
    }

    public String obterSenha(){
        return Configuracao.getInstance().obterSenhaConexaoDBBusca();
    }

    /**
     * tipo is appended to "MobileLoginSP.". User and password go into the query string URL-encoded.
     */
    public URL obterUrlLoginLogout(String tipo) throws MalformedURLException {
        String host     = Configuracao.getInstance().obterStringConexaoDBBusca();
        String usuario  = Configuracao.getInstance().obterUsuarioConexaoDBBusca();
        String senha    = Configuracao.getInstance().obterSenhaConexaoDBBusca();

        String url = host;
        url += "/mge/services.sbr?";
        url += "serviceName=MobileLoginSP." + tipo + "&";
        url += "NOMEUSU=" + URLEncoder.encode(usuario, StandardCharsets.UTF_8) + "&";
        url += "INTERNO=" + URLEncoder.encode(senha, StandardCharsets.UTF_8);

        return new URL(url);
    }

    public URL obterUrlRequest(String sessionId) throws MalformedURLException {
        String url = Configuracao.getInstance().obterStringConexaoDBBusca();
        url += "/mge/services.sbr?";
        url += "serviceName=DbExplorerSP.executeQuery&";
        // The session id is appended as given, without the URL encoding applied to the login
        // parameters.
        url += "mgeSession=" + sessionId;

        return new URL(url);
    }

    /**
     * Sends corpo (JSON) by POST, or nothing when it is null, and returns the reply text, also
     * when the status is an error. The charset comes from the reply's Content-Type, else UTF-8.
     */
    protected String enviar(URL url, String corpo) throws Exception {
        HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
        conexao.setRequestMethod("POST");
        if (corpo != null) {
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream saida = conexao.getOutputStream()) {
                saida.write(corpo.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            String tipo = conexao.getContentType();
            // Takes all text after "charset=", trimmed: "application/json; charset=ISO-8859-1"
            // yields ISO-8859-1. An unknown name makes Charset.forName throw, and the finally
            // block still disconnects.
            Charset charset = tipo != null && tipo.contains("charset=") ? Charset.forName(tipo.substring(tipo.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
            // For status 400 or above the error stream is read, so the error body is returned
            // instead of getInputStream throwing.
            InputStream entrada = conexao.getResponseCode() >= 400 ? conexao.getErrorStream() : conexao.getInputStream();
            if (entrada == null) {
                return "";
            }
            try (InputStream in = entrada) {
                return new String(in.readAllBytes(), charset);
            }
        } finally {
            conexao.disconnect();
        }
    }

    protected void validarCabecalhoRetornoDaAPI(String json) throws Exception {
        if (json == null || json.isEmpty()) {
            throw new IllegalArgumentException("JSON está vazio ou nulo.");
        }

        String[] camposObrigatorios = {"serviceName", "status", "pendingPrinting",  "transactionId", "responseBody"};

        // This is a plain substring search over the raw text, not JSON parsing, so a field name
        // found anywhere, even inside a value, passes.
        for (String campo : camposObrigatorios) {
            if (!json.contains(campo)) {
                // A reply lacking any required field is taken to be the XML error form, and its
                // decoded message becomes the exception text.
                throw new Exception(extrairMensagemErro(json));
            }
        }
    }

    protected String extrairMensagemErro(String xml) {
        try {
            // DOTALL lets the CDATA content span lines, and the lazy group stops at the first
            // "]]>".
            Pattern pattern = Pattern.compile("<statusMessage>\\s*<!\\[CDATA\\[(.*?)\\]\\]>\\s*</statusMessage>", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(xml);

            if (!matcher.find()) {
                return "Mensagem de erro não encontrada.";
            }

            String base64 = matcher.group(1).trim();
            // Invalid Base64 throws IllegalArgumentException, which the catch below turns into
            // returned text.
            byte[] decodedBytes = Base64.getDecoder().decode(base64);
            return new String(decodedBytes, StandardCharsets.ISO_8859_1);

        } catch (Exception e) {
            // The method never throws, so a caller always gets a message string.
            return "Erro ao processar XML: " + e.getMessage();
        }
    }

}
