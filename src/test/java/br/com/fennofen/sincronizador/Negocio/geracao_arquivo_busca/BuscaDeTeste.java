package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.Dialogos;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.PastaDeTrabalho;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The search as the send process runs it, over a clean working folder and the source a test sets. */
public final class BuscaDeTeste {

    public static final String PG = "jdbc:postgresql://localhost:5432/erp_teste";
    public static final String MARIADB = "jdbc:mysql://localhost:3306/erp_teste";
    public static final String USUARIO = "sincronizador";
    public static final String SENHA = "sincronizador";

    /** The log area of the last preparar(). */
    public static JTextArea log;

    private BuscaDeTeste() {
    }

    /** Empty working folder, the default configuration and a new log. */
    public static void preparar() throws Exception {
        PastaDeTrabalho.limpar();
        Configuracao.newInstance();
        MyLogger.construirLogger(log = new JTextArea());
    }

    /** The source of the search: index of "Banco de dados de busca=", URL, user and password. */
    public static void fonte(int banco, String url, String usuario, String senha) {
        Configuracao.getInstance().salvarIndexBancoDeDadosBusca(banco);
        Configuracao.getInstance().salvarStringConexaoDBBusca(url);
        Configuracao.getInstance().salvarUsuarioConexaoDBBusca(usuario);
        Configuracao.getInstance().salvarSenhaConexaoDBBusca(senha);
    }

    /** Writes a script into "Tabelas de busca ao ERP". */
    public static File script(String nome, String texto) throws Exception {
        File arquivo = new File(new Diretorio().obterDiretorioPadraoTabelasBuscaErp(), nome + ".txt");
        Files.writeString(arquivo.toPath(), texto);
        return arquivo;
    }

    /** Runs the search as ProcessoEnvio does; returns the lines written to the send folder and removes those files. */
    public static List<String> buscar() throws Throwable {
        try (Dialogos dialogos = new Dialogos()) {
            new CtrlGeracaoArquivoBusca()
                    .setProcessoAutomatico(true)
                    .setGeracaoManual(false)
                    .setControllerInformacaoDeProcesso(null)
                    .executar();
            assertEquals(List.of(), dialogos.textos);
        }
        List<String> linhas = new ArrayList<>();
        for (File arquivo : new File(Diretorio.obterDiretorioPadraoPastaEnviar()).listFiles(File::isFile)) {
            linhas.addAll(Files.readAllLines(arquivo.toPath()));
            Files.delete(arquivo.toPath());
        }
        return linhas;
    }

    /** Creates the table anew with these rows. */
    public static void tabela(String url, String tabela, String colunas, Object[]... linhas) throws Exception {
        try (Connection conexao = DriverManager.getConnection(url, USUARIO, SENHA); Statement statement = conexao.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS " + tabela);
            statement.execute("CREATE TABLE " + tabela + " (" + colunas + ")");
            String parametros = "?" + ",?".repeat(linhas[0].length - 1);
            try (PreparedStatement insert = conexao.prepareStatement("INSERT INTO " + tabela + " VALUES (" + parametros + ")")) {
                for (Object[] linha : linhas) {
                    for (int i = 0; i < linha.length; i++) {
                        insert.setObject(i + 1, linha[i]);
                    }
                    insert.addBatch();
                }
                insert.executeBatch();
            }
        }
    }
}
