/*
 * Drives the update screen against a local HttpServer that serves the updater jar and the new
 * program jar. It then checks the files written to the working folder, the progress bars, the
 * final label and whether the updater is launched. Each test clears the working folder, reloads
 * the configuration, binds the server to a free port and points both download URLs at it through
 * abrirComDownloadsDe. A SecurityManager set before the screen opens either records and refuses
 * process launches or lets the updater really run while refusing JVM exit, so the test JVM
 * survives the handoff in both cases.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.abrir;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.esperar;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.naTela;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.PastaDeTrabalho;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

class TelaAtualizacaoTest {

    @Test
    @SuppressWarnings("removal")
    void baixaOAtualizadorEANovaVersaoEChamaOAtualizador() throws Exception {
        PastaDeTrabalho.limpar();
        Configuracao.newInstance();
        // The two bodies differ in length and seed, so a download saved under the other name fails
        // the byte comparison: seed 1 gives bytes 0, 1, 2, ..., seed 2 gives 0, 2, 4, ...
        byte[] atualizador = conteudo(30000, 1);
        byte[] novaVersao = conteudo(70000, 2);
        // Port 0 lets the system pick a free port; abrirComDownloadsDe reads the real one back
        // from getAddress.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servir(servidor, "/update.jar", atualizador);
        servir(servidor, "/Sincronizador.jar", novaVersao);
        servidor.start();

        // After the downloads the controller runs "java -jar update.jar ..." and ends the JVM; the
        // command is kept here and refused, so the test JVM stays.
        List<String> comandos = recusarProcessos();

        TelaAtualizacao tela = abrirComDownloadsDe(servidor);
        // The three conditions are awaited together because the downloads and the launch happen
        // off the test thread; the bars may still be updating when the command is recorded, or the
        // other way round.
        esperar(() -> !comandos.isEmpty() && tela.progress_download_atualizador.getValue() == 100 && tela.progress_download_nova_versao.getValue() == 100);

        assertArrayEquals(atualizador, Files.readAllBytes(new File("update.jar").toPath()));
        // The new version is saved beside the running jar as Sincronizador_new.jar, not over
        // Sincronizador.jar; both paths are what the updater later receives, as the second test
        // shows.
        assertArrayEquals(novaVersao, Files.readAllBytes(new File("Sincronizador_new.jar").toPath()));
        assertEquals("O sincronizador será reiniciado!", tela.label_descricao_final.getText());
        // checkExec is given the program of the refused command, so only "java" is kept, not its
        // arguments.
        assertEquals("java", comandos.get(0));
        naTela(tela::dispose);
        servidor.stop(0);
    }

    @Test
    @SuppressWarnings("removal")
    void chamaOAtualizadorDaPastaPadraoSoDepoisDeBaixado() throws Exception {
        PastaDeTrabalho.limpar();
        Configuracao.newInstance();
        byte[] atualizador = jarDoAtualizador();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // With the default executor, handlers run one after another on the server's dispatcher
        // thread, so the 2 s sleep would also hold back the new-version request; the cached pool
        // serves both at once.
        servidor.setExecutor(Executors.newCachedThreadPool());
        // The updater comes 2 s after the new version has finished.
        servidor.createContext("/update.jar", troca -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interruption is wrapped to
                // leave the handler.
                throw new IOException(e);
            }
            troca.sendResponseHeaders(200, atualizador.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(atualizador);
            }
        });
        servir(servidor, "/Sincronizador.jar", conteudo(70000, 2));
        servidor.start();

        // The updater really runs here; the end of the JVM that follows is refused.
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission grants everything else, exec included, since the default
            // checkExec goes through checkPermission; so java -jar update.jar really starts a
            // child process here.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Refusing exit turns the program's System.exit into a SecurityException, leaving
                // the test thread alive to read the arguments file.
                throw new SecurityException("o teste continua");
            }
        });
        // As when the program is started with -Duser.dir: its folder is not the process's folder.
        String pastaDoProcesso = System.getProperty("user.dir");
        // Resolved against the process folder before user.dir changes, so pastaPadrao is an
        // absolute path below it.
        File pastaPadrao = new File("pasta-padrao").getAbsoluteFile();
        pastaPadrao.mkdirs();
        // The expected arguments below are paths under pastaPadrao, so the program must build them
        // from this property and not from the process folder.
        System.setProperty("user.dir", pastaPadrao.getPath());
        try {
            TelaAtualizacao tela = abrirComDownloadsDe(servidor);
            File argumentos = new File(pastaPadrao, "Sincronizador_new.jar.args");
            // args[0] + ".args" names this file only when the child received the new jar path
            // under pastaPadrao as its first argument, so a non-empty file shows the updater ran
            // with the right paths.
            esperar(() -> argumentos.length() > 0);

            // Two arguments in order: the downloaded jar, then the jar being replaced, each under
            // pastaPadrao.
            assertEquals(List.of(new File(pastaPadrao, "Sincronizador_new.jar").getPath(), new File(pastaPadrao, "Sincronizador.jar").getPath()),
                    Files.readAllLines(argumentos.toPath()));
            naTela(tela::dispose);
        } finally {
            // user.dir and the SecurityManager are JVM-wide, so they are restored even when an
            // assertion fails, before later tests run.
            System.setProperty("user.dir", pastaDoProcesso);
            System.setSecurityManager(null);
            servidor.stop(0);
        }
    }

    @Test
    @SuppressWarnings("removal")
    void downloadQueFalhaNaoChamaOAtualizador() throws Exception {
        PastaDeTrabalho.limpar();
        Configuracao.newInstance();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The new version stops after 1000 of its 70000 bytes.
        servir(servidor, "/update.jar", conteudo(30000, 1));
        servidor.createContext("/Sincronizador.jar", troca -> {
            // A declared length of 70000 followed by 1000 bytes and a close gives the client a
            // body that ends early.
            troca.sendResponseHeaders(200, 70000);
            troca.getResponseBody().write(new byte[1000]);
            troca.getResponseBody().flush();
            troca.close();
        });
        servidor.start();

        List<String> comandos = recusarProcessos();

        TelaAtualizacao tela = abrirComDownloadsDe(servidor);
        // A file of exactly 1000 bytes shows the client received and wrote everything that was
        // sent before the cut.
        esperar(() -> new File("Sincronizador_new.jar").length() == 1000);
        // The updater would be called 1 s after the downloads end.
        Thread.sleep(2000);

        // Neither a recorded launch nor the restart text may appear after the failed download.
        assertEquals(List.of(), comandos);
        assertEquals("", tela.label_descricao_final.getText());
        naTela(tela::dispose);
        servidor.stop(0);
    }

    /** The updater served in the test: it writes its arguments beside the new version, the first of them. */
    public static class Atualizador {
        public static void main(String[] args) throws IOException {
            // Each argument becomes one line of the file, so the test can compare them as a list.
            Files.write(Paths.get(args[0] + ".args"), Arrays.asList(args));
        }
    }

    /** Points both downloads at the test server and opens the update screen, which starts them. */
    private static TelaAtualizacao abrirComDownloadsDe(HttpServer servidor) throws Exception {
        String base = "http://localhost:" + servidor.getAddress().getPort();
        // Const fields are static, so these URLs stay set for any later test in the same JVM.
        Const.urlAtualizadorDeVersao = base + "/update.jar";
        Const.urlNovaVersaoSincronizador = base + "/Sincronizador.jar";
        return abrir(() -> new TelaAtualizacao(true));
    }

    /** Keeps each command the program would run and refuses it, so no process starts. */
    @SuppressWarnings("removal")
    private static List<String> recusarProcessos() {
        // A thread-safe list, because checkExec runs on whatever thread launches the process while
        // the test thread polls the list.
        List<String> comandos = new CopyOnWriteArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExec(String cmd) {
                comandos.add(cmd);
                // The launch fails inside the program with this exception, so no child process
                // starts.
                throw new SecurityException("sem processos no teste");
            }
        });
        return comandos;
    }

    private static byte[] jarDoAtualizador() throws IOException {
        Manifest manifesto = new Manifest();
        manifesto.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The Main-Class entry makes java -jar update.jar run Atualizador.main.
        manifesto.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Atualizador.class.getName());
        // Binary name to resource path:
        // br.com.fennofen.sincronizador.Aplicacao.Telas.TelaAtualizacaoTest$Atualizador becomes
        // br/com/fennofen/sincronizador/Aplicacao/Telas/TelaAtualizacaoTest$Atualizador.class.
        String classe = Atualizador.class.getName().replace('.', '/') + ".class";
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // The jar holds only the manifest and this one class; Atualizador needs nothing else from
        // the test classes.
        try (JarOutputStream saida = new JarOutputStream(jar, manifesto);
             InputStream entrada = Atualizador.class.getClassLoader().getResourceAsStream(classe)) {
            saida.putNextEntry(new JarEntry(classe));
            entrada.transferTo(saida);
        }
        return jar.toByteArray();
    }

    private static byte[] conteudo(int tamanho, int semente) {
        byte[] b = new byte[tamanho];
        for (int i = 0; i < tamanho; i++) {
            // Byte i is i * semente cut to 8 bits; with seed 2, i = 128 gives 256, which wraps to
            // 0.
            b[i] = (byte) (i * semente);
        }
        return b;
    }

    private static void servir(HttpServer servidor, String caminho, byte[] corpo) {
        servidor.createContext(caminho, troca -> {
            // A length equal to the body makes the server send a fixed-length response, not a
            // chunked one.
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
    }
}
