/*
 * Exercises the ERP fetch-script screen against a local PostgreSQL database. A script added and
 * saved comes back when the screen reopens, running a stored script writes a text file to the send
 * folder, and the help menu shows its example text. Before each test the working folder is cleared
 * and the fetch connection is saved as PostgreSQL with a one-row produto_tela table, so each test
 * sees the same data.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.abrir;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.esperar;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.naTela;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.obter;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.responderEntrada;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.fennofen.sincronizador.Dialogos;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.PastaDeTrabalho;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TelaIntegracaoBuscaErpTest {

    private static final String URL = "jdbc:postgresql://localhost:5432/erp_teste";

    @BeforeEach
    void preparar() throws Exception {
        PastaDeTrabalho.limpar();
        Configuracao.newInstance();
        Configuracao c = Configuracao.getInstance();
        // Index 3 is the PostgreSQL type, matching URL.
        c.salvarIndexBancoDeDadosBusca(3);
        c.salvarStringConexaoDBBusca(URL);
        c.salvarUsuarioConexaoDBBusca("sincronizador");
        c.salvarSenhaConexaoDBBusca("sincronizador");
        try (Connection con = DriverManager.getConnection(URL, "sincronizador", "sincronizador"); Statement st = con.createStatement()) {
            // Dropping first makes the setup repeatable, so each test finds exactly the row (7,
            // 'caneta').
            st.execute("DROP TABLE IF EXISTS produto_tela");
            st.execute("CREATE TABLE produto_tela (codigo INTEGER, nome VARCHAR(20))");
            st.execute("INSERT INTO produto_tela VALUES (7, 'caneta')");
        }
    }

    @Test
    void scriptAdicionadoESalvoVoltaAListaAoReabrir() throws Exception {
        TelaIntegracaoBuscaErp tela = abrir(TelaIntegracaoBuscaErp::new);
        // The click is only queued, not awaited, because it opens an input dialog that must be
        // answered from the test thread by responderEntrada.
        SwingUtilities.invokeLater(tela.btnAdicionarScript::doClick);
        responderEntrada("produtos");
        esperar(() -> tela.jListScripts.getModel().getSize() == 1);

        try (Dialogos dialogos = new Dialogos()) {
            naTela(() -> {
                tela.atScript.setText("SELECT codigo, nome FROM produto_tela");
                // Index 1 comes back after reopening as "Uma vez por dia".
                tela.comboExecutarComando.setSelectedIndex(1);
                tela.btnSalvarScript.doClick();
                tela.dispose();
            });
            // The save reports the query as correct, so it is checked against the live table.
            assertTrue(dialogos.textos.stream().anyMatch(t -> t.contains("A consulta está correta")), dialogos.textos.toString());
        }

        TelaIntegracaoBuscaErp reaberta = abrir(TelaIntegracaoBuscaErp::new);
        // The name typed as "produtos" is listed as "PRODUTOS", so it is stored upper-cased.
        assertEquals("PRODUTOS", obter(() -> reaberta.jListScripts.getSelectedValue()));
        assertEquals("SELECT codigo, nome FROM produto_tela", obter(() -> reaberta.atScript.getText().trim()));
        assertEquals("Uma vez por dia", obter(() -> reaberta.comboExecutarComando.getSelectedItem()));
        naTela(reaberta::dispose);
    }

    @Test
    void executarSelecionadoEscreveOArquivoDeBusca() throws Exception {
        // A stored script is written directly as NAME.properties in the fetch-tables folder: the
        // SQL on the first line and the run option on the second.
        Files.write(new File(new Diretorio().obterDiretorioPadraoTabelasBuscaErp(), "PRODUTOS.properties").toPath(),
                Arrays.asList("SELECT codigo, nome FROM produto_tela", "ExecutarScriptSempre"));
        TelaIntegracaoBuscaErp tela = abrir(TelaIntegracaoBuscaErp::new);
        try (Dialogos dialogos = new Dialogos()) {
            naTela(tela.btnExecutarScriptSelecionado::doClick);
            assertTrue(dialogos.textos.stream().anyMatch(t -> t.contains("Arquivo gerado com sucesso.")), dialogos.textos.toString());
        }
        naTela(tela::dispose);

        // Only .txt files count, so anything else in the send folder does not change the count.
        File[] gerados = new File(Diretorio.obterDiretorioPadraoPastaEnviar()).listFiles((d, n) -> n.endsWith(".txt"));
        assertEquals(1, gerados.length);
        List<String> linhas = Files.readAllLines(gerados[0].toPath());
        // The row (7, 'caneta') is written after the first line as 7|caneta|, each value followed
        // by a pipe.
        assertEquals(List.of("3.28", "7|caneta|"), linhas);
    }

    @Test
    void ajudaMostraAsLinhasDoTexto() throws Exception {
        TelaIntegracaoBuscaErp tela = abrir(TelaIntegracaoBuscaErp::new);
        // The help opens on a mouse click, so a MOUSE_CLICKED event with one click is dispatched
        // on the event thread.
        SwingUtilities.invokeLater(() -> tela.menuButton_ajuda.dispatchEvent(
                new MouseEvent(tela.menuButton_ajuda, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
        esperar(() -> Arrays.stream(Window.getWindows()).anyMatch(j -> j instanceof TelaAjuda && j.isShowing()));
        // The help window is found by type among the showing windows.
        TelaAjuda ajuda = obter(() -> (TelaAjuda) Arrays.stream(Window.getWindows()).filter(j -> j instanceof TelaAjuda && j.isShowing()).findFirst().get());

        String texto = obter(() -> ajuda.atAjuda.getText());
        assertTrue(texto.startsWith("Exemplo de sintáxe: \n\nSELECT \n'03' AS IDENTIFICADOR, \n"), texto);
        assertTrue(texto.endsWith("FROM TABELA_CIDADE_ERP\n"), texto);
        // The help text is read-only.
        assertFalse(obter(() -> ajuda.atAjuda.isEditable()));
        naTela(() -> {
            ajuda.dispose();
            tela.dispose();
        });
    }
}
