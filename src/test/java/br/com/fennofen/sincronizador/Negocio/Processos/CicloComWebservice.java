/*
 * Base for the send and search tests. Before each test it empties the working folder, starts
 * ServidorWebservice on a free port over the "ws" folder, writes and loads a configuration
 * pointing at that port, sends the log into a text area and opens Dialogos; after each test it
 * stops the server and closes Dialogos. Subclasses call configurar again to override keys, then
 * enviar or buscar to run ProcessoEnvio or ProcessoBusca with the wiring the window uses, and
 * check the results through arquivos, linhaDaConfig, log and dialogos.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Dialogos;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.PastaDeTrabalho;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import webservice.ServidorWebservice;

/** The send and search cycles as the window runs them, against the web service stand-in on a free port. */
abstract class CicloComWebservice {

    /**
     * The token goes into "Token da empresa". Base64 output may hold '+', '/' or '=', which the WS
     * path below turns into '_' to get a folder name.
     */
    static final String TOKEN = Base64.getEncoder().encodeToString("Empresa Teste||‖1".getBytes());
    /** The stand-in's folder for the token. */
    static final Path WS = Path.of("ws", TOKEN.replaceAll("[^A-Za-z0-9._-]", "_"));

    /**
     * Built anew for each test; a test may stop it early so the program finds nothing listening.
     */
    ServidorWebservice servico;
    /**
     * Tests search its text after a run, since the logger is built onto it in iniciar.
     */
    final JTextArea log = new JTextArea();
    /**
     * Tests read its textos to assert that no dialog was shown during a run.
     */
    Dialogos dialogos;

    @BeforeEach
    void iniciar() throws Exception {
        // Runs first so each test starts from an empty working folder.
        PastaDeTrabalho.limpar();
        // Port 0 lets the system pick a free port, read back through servico.porta().
        servico = new ServidorWebservice(0, new File("ws"));
        // Must come after the server starts, because the default configuration needs
        // servico.porta() for the Host line.
        configurar();
        MyLogger.construirLogger(log);
        dialogos = new Dialogos();
    }

    @AfterEach
    void parar() {
        servico.parar();
        dialogos.close();
    }

    /** Writes the configuration file (the later of two equal keys wins) and loads it. */
    void configurar(String... linhas) throws Exception {
        // Defaults a test can override: configurar("Linhas por arquivo=2") appends that line after
        // "Linhas por arquivo=5000", so 2 applies.
        List<String> config = new ArrayList<>(List.of("Token da empresa=" + TOKEN, "Host=http://localhost:" + servico.porta(),
                "Data do ultimo envio no DEMANDER=2000-01-01 00:00:01", "Data da ultima busca no DEMANDER=2000-01-01 00:00:01",
                "Linhas por arquivo=5000", "Codificacao do arquivo buscado=UTF-8"));
        config.addAll(List.of(linhas));
        Files.createDirectories(Path.of("Configuracao"));
        Files.write(Path.of("Configuracao", "Configuracao.properties"), config);
        // Reloads the file; without it the program would keep the values of the previous
        // configuration.
        Configuracao.newInstance();
    }

    /**
     * Returns the first line starting with the key, or null if none. Callers pass the key with its
     * '=' so that the line is matched whole.
     */
    String linhaDaConfig(String chave) throws Exception {
        return Files.readAllLines(Path.of("Configuracao", "Configuracao.properties")).stream()
                .filter(l -> l.startsWith(chave)).findFirst().orElse(null);
    }

    void enviar() {
        new ProcessoEnvio().setControllerInformacaoDeProcesso(new ControladorInformacaoDeProcesso())
                .setJpProgressEnvio(new JProgressBar()).executar();
    }

    void buscar() {
        new ProcessoBusca().comControllerDeInformacao(new ControladorInformacaoDeProcesso())
                .setJpProgressBusca(new JProgressBar()).executar();
    }

    /**
     * Creates missing parent folders, so tests can write into folders the program has not created
     * yet; returns the path so envelhecer can be chained on it.
     */
    static Path escrever(Path arquivo, String... linhas) throws Exception {
        Files.createDirectories(arquivo.getParent());
        return Files.write(arquivo, List.of(linhas));
    }

    static List<Path> arquivos(Path pasta) throws Exception {
        // A folder that does not exist gives an empty list instead of the exception Files.walk
        // would throw.
        if (!Files.isDirectory(pasta)) {
            return List.of();
        }
        try (Stream<Path> caminhos = Files.walk(pasta)) {
            // Sorted by path, so the order of the files, and of recebidos in subclasses, is the
            // same on every run.
            return caminhos.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }
}
