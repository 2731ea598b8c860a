package br.com.fennofen.sincronizador.Negocio.Integracao;

import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Dialogos;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Processos.ProcessoBusca;
import br.com.fennofen.sincronizador.PastaDeTrabalho;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * The search as the program runs it (ProcessoBusca), on a clean working folder with the configuration a test
 * gives. The data return and the layout run before the download; nothing listens on the web service's port,
 * so the download then fails and the search ends.
 */
public final class RetornoDaBusca {

    /** The log area of the last preparar(). */
    public static JTextArea log;

    private RetornoDaBusca() {
    }

    /** Empty working folder, then these lines as the configuration file, loaded. */
    public static void preparar(String... configuracao) throws Exception {
        PastaDeTrabalho.limpar();
        List<String> linhas = new ArrayList<>(Arrays.asList(configuracao));
        try (ServerSocket livre = new ServerSocket(0)) {
            linhas.add("Host=http://localhost:" + livre.getLocalPort());
        }
        Files.createDirectories(Path.of("Configuracao"));
        Files.write(Path.of(Const.DIR_CONFIGURACAO_PROPERTIES), linhas);
        Configuracao.newInstance();
        MyLogger.construirLogger(log = new JTextArea());
    }

    public static void buscar() {
        try (Dialogos dialogos = new Dialogos()) {
            new ProcessoBusca().comControllerDeInformacao(new ControladorInformacaoDeProcesso())
                    .setJpProgressBusca(new JProgressBar()).executar();
        }
    }

    /** Writes a file into "Buscados". */
    public static File buscado(String nome, String... linhas) throws Exception {
        File arquivo = new File(Diretorio.obterDiretorioPadraoPastaBuscados(), nome);
        Files.write(arquivo.toPath(), Arrays.asList(linhas));
        return arquivo;
    }

    /** The files under a folder of the working folder, as paths relative to it with '/', sorted. */
    public static List<String> arquivos(String pasta) throws Exception {
        Path raiz = Path.of(pasta);
        if (!Files.isDirectory(raiz)) return List.of();
        try (Stream<Path> s = Files.walk(raiz)) {
            return s.filter(Files::isRegularFile).map(p -> raiz.relativize(p).toString().replace(File.separatorChar, '/'))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** A line of a fetched file: the record, then "n=value" for the fields that are not empty. */
    public static String linha(String registro, int campos, String... valores) {
        String[] linha = new String[campos];
        Arrays.fill(linha, "");
        linha[0] = registro;
        for (String valor : valores) {
            int igual = valor.indexOf('=');
            linha[Integer.parseInt(valor.substring(0, igual))] = valor.substring(igual + 1);
        }
        return String.join("|", linha);
    }

    /** The rows of a query, each as its columns joined by '|' (decimals without trailing zeros). */
    public static List<String> consultar(Connection conexao, String sql) throws Exception {
        List<String> linhas = new ArrayList<>();
        try (Statement st = conexao.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringJoiner linha = new StringJoiner("|");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object valor = rs.getObject(i);
                    linha.add(valor instanceof BigDecimal ? ((BigDecimal) valor).stripTrailingZeros().toPlainString() : String.valueOf(valor));
                }
                linhas.add(linha.toString());
            }
        }
        return linhas;
    }
}
