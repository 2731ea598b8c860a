/*
 * Stands in for the Sankhya ERP's HTTP service (/mge/services.sbr): MobileLoginSP.login and
 * MobileLoginSP.logout with NOMEUSU/INTERNO in the query string, and DbExplorerSP.executeQuery
 * with mgeSession, which runs the posted SQL on a real database reached by JDBC and answers at most
 * 5,000 rows (the next page is asked with OFFSET/FETCH in the SQL itself). Failures answer with
 * statusMessage holding the text in Base64 (ISO-8859-1), as the real service does.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=sankhya.ServicoSankhya
 *        -Dexec.args="<porta> <jdbc-url> <usuario-db> <senha-db> <usuario-sankhya> <senha-sankhya>"
 */
package sankhya;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServicoSankhya {

    private static final int LIMITE_LINHAS = 5000;

    private final HttpServer servidor;
    private final String urlBanco;
    private final String usuarioBanco;
    private final String senhaBanco;
    private final String usuario;
    private final String senha;

    /** Open sessions: jsessionid -> user. */
    private final Map<String, String> sessoes = new ConcurrentHashMap<>();

    public ServicoSankhya(int porta, String urlBanco, String usuarioBanco, String senhaBanco, String usuario, String senha) throws IOException {
        this.urlBanco = urlBanco;
        this.usuarioBanco = usuarioBanco;
        this.senhaBanco = senhaBanco;
        this.usuario = usuario;
        this.senha = senha;
        servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        servidor.createContext("/mge/services.sbr", this::atender);
        servidor.start();
    }

    public int porta() {
        return servidor.getAddress().getPort();
    }

    public void parar() {
        servidor.stop(0);
    }

    private void atender(HttpExchange troca) throws IOException {
        Map<String, String> parametros = parametros(troca.getRequestURI().getRawQuery());
        String servico = parametros.getOrDefault("serviceName", "");
        byte[] corpo = troca.getRequestBody().readAllBytes();
        try {
            switch (servico) {
                case "MobileLoginSP.login":
                    autenticar(parametros);
                    String sessao = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    sessoes.put(sessao, usuario);
                    responderXml(troca, servico, "<responseBody><jsessionid>" + sessao + "</jsessionid></responseBody>");
                    break;
                case "MobileLoginSP.logout":
                    autenticar(parametros);
                    sessoes.values().removeIf(usuario::equals);
                    responderXml(troca, servico, "<responseBody/>");
                    break;
                case "DbExplorerSP.executeQuery":
                    if (!sessoes.containsKey(parametros.getOrDefault("mgeSession", ""))) {
                        throw new Exception("Não autorizado.");
                    }
                    String sql = JsonParser.parseString(new String(corpo, StandardCharsets.UTF_8)).getAsJsonObject()
                            .getAsJsonObject("requestBody").get("sql").getAsString();
                    responderJson(troca, servico, executarConsulta(sql));
                    break;
                default:
                    throw new Exception("Serviço não encontrado: " + servico);
            }
        } catch (Exception e) {
            String mensagem = Base64.getEncoder().encodeToString(String.valueOf(e.getMessage()).getBytes(StandardCharsets.ISO_8859_1));
            responder(troca, "text/xml;charset=ISO-8859-1", cabecalhoXml(servico, "0")
                    + "<statusMessage><![CDATA[" + mensagem + "]]></statusMessage></serviceResponse>");
        }
    }

    private void autenticar(Map<String, String> parametros) throws Exception {
        // Only the one user and password given at start are accepted here, while the real service
        // checks them against the ERP's own user accounts.
        if (!usuario.equals(parametros.get("NOMEUSU")) || !senha.equals(parametros.get("INTERNO"))) {
            throw new Exception("Usuário/Senha inválido.");
        }
    }

    private JsonObject executarConsulta(String sql) throws Exception {
        JsonArray linhas = new JsonArray();
        try (Connection conexao = DriverManager.getConnection(urlBanco, usuarioBanco, senhaBanco);
             Statement statement = conexao.createStatement();
             ResultSet resultado = statement.executeQuery(sql)) {
            int colunas = resultado.getMetaData().getColumnCount();
            while (linhas.size() < LIMITE_LINHAS && resultado.next()) {
                JsonArray linha = new JsonArray();
                for (int i = 1; i <= colunas; i++) {
                    Object valor = resultado.getObject(i);
                    if (valor == null) {
                        linha.add(JsonNull.INSTANCE);
                    } else if (valor instanceof Number) {
                        linha.add(new JsonPrimitive((Number) valor));
                    } else {
                        linha.add(resultado.getString(i));
                    }
                }
                linhas.add(linha);
            }
        }
        // Only "rows" goes back in responseBody here, while the real DbExplorerSP.executeQuery
        // answer also carries fieldsMetadata with the column names and types, so code that reads
        // columns by name gets nothing from this stub.
        JsonObject responseBody = new JsonObject();
        responseBody.add("rows", linhas);
        return responseBody;
    }

    private static String cabecalhoXml(String servico, String status) {
        return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><serviceResponse serviceName=\"" + servico + "\" status=\"" + status
                + "\" pendingPrinting=\"false\" transactionId=\"" + UUID.randomUUID() + "\">";
    }

    private void responderXml(HttpExchange troca, String servico, String responseBody) throws IOException {
        responder(troca, "text/xml;charset=ISO-8859-1", cabecalhoXml(servico, "1") + responseBody + "</serviceResponse>");
    }

    private void responderJson(HttpExchange troca, String servico, JsonObject responseBody) throws IOException {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("serviceName", servico);
        resposta.addProperty("status", "1");
        resposta.addProperty("pendingPrinting", "false");
        resposta.addProperty("transactionId", UUID.randomUUID().toString());
        resposta.add("responseBody", responseBody);
        responder(troca, "application/json;charset=UTF-8", resposta.toString());
    }

    private static void responder(HttpExchange troca, String tipo, String texto) throws IOException {
        byte[] bytes = texto.getBytes(tipo.endsWith("UTF-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(200, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> parametros = new HashMap<>();
        if (query == null) {
            return parametros;
        }
        for (String par : query.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return parametros;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 6) {
            System.err.println("Uso: <porta> <jdbc-url> <usuario-db> <senha-db> <usuario-sankhya> <senha-sankhya>");
            System.exit(2);
        }
        ServicoSankhya servico = new ServicoSankhya(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4], args[5]);
        System.out.println("Sankhya (stand-in) em http://localhost:" + servico.porta() + " -- Ctrl+C para parar");
        Thread.currentThread().join();
    }
}
