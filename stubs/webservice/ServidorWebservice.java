/*
 * Stand-in for the company web service that the sincronizador talks to: the send (upload of the
 * files, POST /ws/envio), the hash analysis before the send (POST /ws/analise-hash?token=), the
 * search (POST /ws/busca, answering the URL of a file) and the download of that file
 * (GET /arquivos/...), as UploadArquivoEnvioWorker, ProcessoIgnorarArquivosPorHash and
 * DownloadArquivoBuscaWorker call them. The program reaches it through "Host=http://localhost:<porta>"
 * in Configuracao/Configuracao.properties.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=webservice.ServidorWebservice -Dexec.args="<porta> <pasta>"
 *
 * Its folder:
 *   <pasta>/<token>/recebidos/<lote>/<arquivo>  the files the send delivered
 *   <pasta>/<token>/buscar/                      files waiting for the search (.txt or .zip), taken in name order
 *   <pasta>/<token>/entregues/                   the files handed to the search, as they are downloaded
 *   <pasta>/update.jar and <pasta>/Sincronizador.jar  an updater and a new version: when both are there, the
 *                                                DADOS_SINCRONIZACAO line carries their URLs (the update dialog opens)
 * <token> is the company token with every character other than letters, digits, '.', '_' and '-' made '_'.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ServidorWebservice {

    /** Files whose MD5 was received this many hours ago or less are ignored by the hash analysis. */
    static final int HORAS_ANALISE_HASH = 6;

    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATA_HORA_NOME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss_SSS");
    private static final String ATUALIZADOR = "update.jar";
    private static final String NOVA_VERSAO = "Sincronizador.jar";

    private final Path pasta;
    private final HttpServer servidor;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Uso: ServidorWebservice <porta> <pasta>");
            System.exit(2);
        }
        ServidorWebservice servico = new ServidorWebservice(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Webservice em http://localhost:" + servico.porta() + " com a pasta " + servico.pasta);
        Thread.currentThread().join();
    }

    /** Starts serving on localhost; port 0 takes a free port (see porta()). */
    public ServidorWebservice(int porta, File pasta) throws IOException {
        this.pasta = pasta.toPath().toAbsolutePath();
        Files.createDirectories(this.pasta);
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/", this::atender);
        servidor.setExecutor(executor);
        servidor.start();
    }

    public int porta() {
        return servidor.getAddress().getPort();
    }

    public void parar() {
        servidor.stop(0);
        executor.shutdownNow();
    }

    private void atender(HttpExchange troca) {
        try {
            // A "Host=" ending in "/" gives "//ws/...": the same call.
            String caminho = troca.getRequestURI().getPath().replaceAll("/+", "/");
            String metodo = troca.getRequestMethod();
            System.out.println(metodo + " " + caminho);
            if (metodo.equals("POST") && caminho.equals("/ws/envio")) {
                receberEnvio(troca);
            } else if (metodo.equals("POST") && caminho.equals("/ws/analise-hash")) {
                analisarHash(troca);
            } else if (metodo.equals("POST") && caminho.equals("/ws/busca")) {
                buscar(troca);
            } else if (metodo.equals("GET") && caminho.startsWith("/arquivos/")) {
                servirArquivo(troca, caminho.substring("/arquivos/".length()).split("/"));
            } else {
                responder(troca, 404, "Caminho desconhecido: " + metodo + " " + caminho);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                responder(troca, 500, "Erro no webservice: " + e);
            } catch (IOException ignorada) {
                // the answer had already started
            }
        } finally {
            troca.close();
        }
    }

    /** UploadArquivoEnvioWorker: multipart with token, versao, lote, mac, hashArquivo (optional), arquivo. */
    private void receberEnvio(HttpExchange troca) throws Exception {
        Map<String, Parte> partes = lerMultipart(troca);
        String token = texto(partes, "token");
        String lote = texto(partes, "lote");
        Parte arquivo = partes.get("arquivo");
        if (vazio(token) || vazio(lote) || arquivo == null || vazio(arquivo.nomeArquivo)) {
            responder(troca, 400, "Requisicao incompleta: token, lote e arquivo sao obrigatorios.");
            return;
        }
        String hash = texto(partes, "hashArquivo");
        if (!vazio(hash) && !hash.equalsIgnoreCase(md5(arquivo.conteudo))) {
            responder(troca, 400, "O hash do arquivo recebido difere de hashArquivo. Arquivo incompleto.");
            return;
        }
        Path destino = pastaDoToken(token).resolve("recebidos").resolve(seguro(lote)).resolve(seguro(arquivo.nomeArquivo));
        Files.createDirectories(destino.getParent());
        Files.write(destino, arquivo.conteudo);
        responder(troca, 200, "Arquivo recebido no lote " + lote);
    }

    /**
     * ProcessoIgnorarArquivosPorHash: JSON {"lote","versaoSincronizador","mac","arquivos":[{"hash","tamanho","nome"}]}.
     * Answers on one line the files whose MD5 this token already delivered in the last hours.
     */
    private void analisarHash(HttpExchange troca) throws Exception {
        // The program appends the token to the URL as it is (Base64: '+', '/', '='), so it is read raw.
        String token = parametro(troca.getRequestURI().getRawQuery(), "token");
        if (vazio(token)) {
            responder(troca, 400, "Parametro token obrigatorio.");
            return;
        }
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Path recebidos = pastaDoToken(token).resolve("recebidos");
        Map<String, Path> jaRecebidos = md5sRecebidosNasUltimasHoras(recebidos);
        JsonArray ignorados = new JsonArray();
        for (JsonElement elemento : JsonParser.parseString(corpo).getAsJsonObject().getAsJsonArray("arquivos")) {
            JsonObject arquivo = elemento.getAsJsonObject();
            Path original = jaRecebidos.get(arquivo.get("hash").getAsString().toLowerCase());
            if (original != null) {
                JsonObject ignorado = new JsonObject();
                ignorado.addProperty("nome", arquivo.get("nome").getAsString());
                ignorado.addProperty("data", DATA_HORA.format(LocalDateTime.ofInstant(
                        Files.getLastModifiedTime(original).toInstant(), ZoneId.systemDefault())));
                ignorado.addProperty("id", recebidos.relativize(original).toString().replace(File.separatorChar, '/'));
                ignorados.add(ignorado);
            }
        }
        JsonObject resposta = new JsonObject();
        resposta.add("ignorados", ignorados);
        responder(troca, 200, resposta.toString());
    }

    private Map<String, Path> md5sRecebidosNasUltimasHoras(Path recebidos) throws IOException {
        Map<String, Path> md5s = new HashMap<>();
        if (!Files.isDirectory(recebidos)) {
            return md5s;
        }
        long limite = System.currentTimeMillis() - HORAS_ANALISE_HASH * 3600_000L;
        try (Stream<Path> arquivos = Files.walk(recebidos)) {
            for (Path arquivo : arquivos.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                if (Files.getLastModifiedTime(arquivo).toMillis() >= limite) {
                    md5s.putIfAbsent(md5(Files.readAllBytes(arquivo)), arquivo);
                }
            }
        }
        return md5s;
    }

    /**
     * DownloadArquivoBuscaWorker: multipart with token, versaoSincronizador, sistemaOperacional, mac,
     * periodoInicial, buscaManual (optional). Answers the URL of the next file waiting for the token, with
     * its DADOS_SINCRONIZACAO line; with none waiting, of a file with only that line.
     */
    private void buscar(HttpExchange troca) throws Exception {
        Map<String, Parte> partes = lerMultipart(troca);
        String token = texto(partes, "token");
        if (vazio(token) || vazio(texto(partes, "periodoInicial"))) {
            responder(troca, 400, "Requisicao incompleta: token e periodoInicial sao obrigatorios.");
            return;
        }
        Path pastaToken = pastaDoToken(token);
        Path entregues = Files.createDirectories(pastaToken.resolve("entregues"));
        String base = "http://" + troca.getRequestHeaders().getFirst("Host");
        LocalDateTime agora = LocalDateTime.now();
        String linha = "DADOS_SINCRONIZACAO|" + pastaToken + "|Aplicacao-Desktop|" + DATA_HORA.format(agora);
        if (Files.isRegularFile(pasta.resolve(ATUALIZADOR)) && Files.isRegularFile(pasta.resolve(NOVA_VERSAO))) {
            linha += "|" + base + "/arquivos/" + ATUALIZADOR + "|" + base + "/arquivos/" + NOVA_VERSAO;
        }
        Path aguardando = proximoAguardando(pastaToken.resolve("buscar"));
        String nome;
        if (aguardando == null) {
            nome = "busca_" + DATA_HORA_NOME.format(agora) + ".txt";
            Files.writeString(entregues.resolve(nome), linha + "\r\n");
        } else {
            nome = seguro(aguardando.getFileName().toString());
            if (nome.toLowerCase().endsWith(".zip")) {
                entregarZip(aguardando, entregues.resolve(nome), linha);
            } else {
                byte[] conteudo = Files.readAllBytes(aguardando);
                try (OutputStream saida = Files.newOutputStream(entregues.resolve(nome))) {
                    saida.write((linha + "\r\n").getBytes(StandardCharsets.UTF_8));
                    saida.write(conteudo);
                }
            }
            Files.delete(aguardando);
        }
        responder(troca, 200, base + "/arquivos/" + seguro(token) + "/" + nome);
    }

    private static Path proximoAguardando(Path buscar) throws IOException {
        if (!Files.isDirectory(buscar)) {
            return null;
        }
        try (Stream<Path> arquivos = Files.list(buscar)) {
            return arquivos.filter(Files::isRegularFile)
                    .filter(a -> a.getFileName().toString().toLowerCase().matches(".*\\.(txt|zip)"))
                    .sorted().findFirst().orElse(null);
        }
    }

    /** The zip's entries plus "<nome>_dataHoraSincronizacao.txt" with the line; an empty zip goes as it is. */
    private static void entregarZip(Path origem, Path destino, String linha) throws IOException {
        if (Files.size(origem) == 0) {
            Files.copy(origem, destino, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        String nome = destino.getFileName().toString();
        try (ZipInputStream entrada = new ZipInputStream(Files.newInputStream(origem));
             ZipOutputStream saida = new ZipOutputStream(Files.newOutputStream(destino))) {
            for (ZipEntry item; (item = entrada.getNextEntry()) != null; ) {
                saida.putNextEntry(new ZipEntry(item.getName()));
                entrada.transferTo(saida);
                saida.closeEntry();
            }
            saida.putNextEntry(new ZipEntry(nome.substring(0, nome.length() - 4) + "_dataHoraSincronizacao.txt"));
            saida.write((linha + "\r\n").getBytes(StandardCharsets.UTF_8));
            saida.closeEntry();
        }
    }

    /** The download (one GET by the program: the ETag and the content come in the same answer). */
    private void servirArquivo(HttpExchange troca, String[] partes) throws IOException {
        Path arquivo = null;
        if (partes.length == 1 && (partes[0].equals(ATUALIZADOR) || partes[0].equals(NOVA_VERSAO))) {
            arquivo = pasta.resolve(partes[0]);
        } else if (partes.length == 2 && Arrays.stream(partes).allMatch(p -> p.equals(seguro(p)) && !p.startsWith("."))) {
            arquivo = pastaDoToken(partes[0]).resolve("entregues").resolve(partes[1]);
        }
        if (arquivo == null || !Files.isRegularFile(arquivo)) {
            responder(troca, 404, "Arquivo nao encontrado.");
            return;
        }
        byte[] conteudo = Files.readAllBytes(arquivo);
        troca.getResponseHeaders().set("Content-Type", "application/octet-stream");
        troca.getResponseHeaders().set("ETag", "\"" + md5(conteudo) + "\"");
        troca.sendResponseHeaders(200, conteudo.length == 0 ? -1 : conteudo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(conteudo);
        }
    }

    private Path pastaDoToken(String token) {
        return pasta.resolve(seguro(token));
    }

    private static final class Parte {
        String nomeArquivo;
        byte[] conteudo;
        Charset charset = StandardCharsets.UTF_8;
    }

    /** Parses a multipart/form-data body into its parts by name. */
    private static Map<String, Parte> lerMultipart(HttpExchange troca) throws IOException {
        String tipo = troca.getRequestHeaders().getFirst("Content-Type");
        Matcher limite = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(tipo == null ? "" : tipo);
        if (!limite.find()) {
            throw new IOException("Esperado multipart/form-data com boundary, recebido: " + tipo);
        }
        byte[] delimitador = ("\r\n--" + limite.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] fimCabecalho = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] corpo;
        try (InputStream entrada = troca.getRequestBody()) {
            byte[] lido = entrada.readAllBytes();
            // The body starts with "--boundary": with a CRLF before it every delimiter looks the same.
            corpo = new byte[lido.length + 2];
            corpo[0] = '\r';
            corpo[1] = '\n';
            System.arraycopy(lido, 0, corpo, 2, lido.length);
        }
        Map<String, Parte> partes = new HashMap<>();
        int posicao = indexOf(corpo, delimitador, 0);
        while (posicao >= 0) {
            int inicio = posicao + delimitador.length;
            if (inicio + 1 >= corpo.length || (corpo[inicio] == '-' && corpo[inicio + 1] == '-')) {
                break;
            }
            inicio += 2;
            int fim = indexOf(corpo, delimitador, inicio);
            int fimDosCabecalhos = indexOf(corpo, fimCabecalho, inicio);
            if (fim < 0 || fimDosCabecalhos < 0 || fimDosCabecalhos > fim) {
                throw new IOException("Corpo multipart malformado.");
            }
            String cabecalhos = new String(corpo, inicio, fimDosCabecalhos - inicio, StandardCharsets.UTF_8);
            Parte parte = new Parte();
            parte.conteudo = Arrays.copyOfRange(corpo, fimDosCabecalhos + 4, fim);
            Matcher nomeArquivo = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(cabecalhos);
            if (nomeArquivo.find()) {
                parte.nomeArquivo = nomeArquivo.group(1);
            }
            Matcher charset = Pattern.compile("(?i)charset=([^;\\s]+)").matcher(cabecalhos);
            if (charset.find()) {
                parte.charset = Charset.forName(charset.group(1));
            }
            Matcher nome = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"").matcher(cabecalhos);
            if (nome.find()) {
                partes.put(nome.group(1), parte);
            }
            posicao = fim;
        }
        return partes;
    }

    private static int indexOf(byte[] dados, byte[] procurado, int desde) {
        for (int i = desde; i <= dados.length - procurado.length; i++) {
            int j = 0;
            while (j < procurado.length && dados[i + j] == procurado[j]) {
                j++;
            }
            if (j == procurado.length) {
                return i;
            }
        }
        return -1;
    }

    private static String texto(Map<String, Parte> partes, String nome) {
        Parte parte = partes.get(nome);
        return parte == null ? null : new String(parte.conteudo, parte.charset);
    }

    private static String parametro(String query, String nome) {
        if (query == null) {
            return null;
        }
        for (String par : query.split("&")) {
            if (par.startsWith(nome + "=")) {
                return par.substring(nome.length() + 1);
            }
        }
        return null;
    }

    private static void responder(HttpExchange troca, int status, String texto) throws IOException {
        byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        troca.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }

    private static String md5(byte[] conteudo) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(conteudo));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String seguro(String nome) {
        return nome.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static boolean vazio(String valor) {
        return valor == null || valor.trim().isEmpty();
    }
}
