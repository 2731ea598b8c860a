/*
 * Swing helpers for scripts kept as .properties files in one directory: they list the script names
 * in a JList, show the selected script's SQL in a text area while setting a run-mode combo, create
 * an empty script from a typed name, and delete the selected script after confirmation. List
 * entries are file names uppercased with the extension stripped, and new scripts get uppercase
 * names, so the path rebuilt from a selected entry matches files created through adicionar.
 */
package br.com.fennofen.sincronizador.Negocio.GerenciadoresUtils;

import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Escritor;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class JListUtils {

    public void removerSelecionado(JList<String> jListScripts, String diretorio) throws Throwable {

        if (jListScripts.isSelectionEmpty()) {
            return;
        }

        String nomeConsulta = jListScripts.getSelectedValue();

        // Rebuilds the path from the list entry: directory scripts and entry VENDAS give
        // scripts/VENDAS.properties. A missing file raises a Throwable before the user is asked
        // anything.
        File file = new File(diretorio + File.separatorChar + nomeConsulta + "." + "properties");

        if (!file.exists()) {
            throw new Throwable("Não consegui encontrar o arquivo para fazer a remoção.");
        }

        int resultado = MyLogger.perguntarAoUsuario(String.format("Deseja realmente excluir o script %s?", nomeConsulta));

        // The file is deleted only on YES; NO or closing the dialog leaves it in place.
        if (resultado == JOptionPane.YES_OPTION) {
            try {
                file.getAbsoluteFile().delete();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public void adicionar(String diretorio) throws Throwable {
        String nomeConsulta = obterNomeDaConsulta();

        // A cancelled dialog yields null and creates nothing; an empty name never reaches here
        // because obterNomeDaConsulta throws for it.
        if (nomeConsulta == null || nomeConsulta.isEmpty()) {
            return;
        }

        //Criar consulta para este arquivo
        new Escritor()
                .comNomeArquivo(nomeConsulta)
                .naExtensao("properties")
                .noDiretorio(diretorio)
                .semSobrescreverConteudo()
                .gravar();
    }

    public void atualizarLista(JList<String> jListScripts, String diretorio, int posicaoSelecionada) throws Exception {

        DefaultListModel defaultListModel = new DefaultListModel();

        jListScripts.removeAll();

        File arquivo = new File(diretorio);
        File[] lista = arquivo.listFiles();

        // Every entry in the directory is listed, whatever its extension; vendas.properties shows
        // as VENDAS.
        for (File file : lista) {
            defaultListModel.addElement(file.getName().replace(".properties", "").toUpperCase());
        }

        jListScripts.setModel(defaultListModel);
        // A negative position, such as -1 when nothing was selected before, falls back to the
        // first entry.
        jListScripts.setSelectedIndex(posicaoSelecionada < 0 ? 0 : posicaoSelecionada);
    }

    public void exibirScriptSelecionado(JTextArea atScript,
                                         JList<String> jListScripts,
                                         String diretorio, JComboBox comboExecutarComando) throws IOException {

        // Cleared first so that an empty selection leaves the area blank instead of showing the
        // previous script.
        atScript.setText("");

        if (jListScripts.isSelectionEmpty()) {
            return;
        }

        String consulta = jListScripts.getSelectedValue().toUpperCase();

        File file = new File(diretorio + File.separatorChar + consulta + ".properties");

        List<String> lista = new LeitorTxt()
                .setArquivo(file)
                .executar();

        String sql = "";

        for (String linha : lista) {

            if (linha.startsWith("#") || linha.isEmpty()) {
                continue;
            }

            // Run-mode markers map to combo indexes Nunca 2, UmaVezPorDia 1 and Sempre 0. If one
            // line holds several markers, the later check wins. The marker text is removed from
            // the shown line.
            if (linha.contains("ExecutarScriptNunca")) {
                linha = linha.replaceAll("ExecutarScriptNunca", "");
                if (comboExecutarComando != null) {
                    comboExecutarComando.setSelectedIndex(2);
                }
            }

            if (linha.contains("ExecutarScriptUmaVezPorDia")) {
                linha = linha.replaceAll("ExecutarScriptUmaVezPorDia", "");
                if (comboExecutarComando != null) {
                    comboExecutarComando.setSelectedIndex(1);
                }
            }
            if (linha.contains("ExecutarScriptSempre")) {
                linha = linha.replaceAll("ExecutarScriptSempre", "");
                if (comboExecutarComando != null) {
                    comboExecutarComando.setSelectedIndex(0);
                }
            }

            // Undoes properties escaping for display: sql=SELECT 1 WHERE a\=1\n becomes SELECT 1
            // WHERE a = 1 padded with spaces, and $datahora becomes the label [datahora].
            linha = linha.replaceAll("\\\\n", " ");
            linha = linha.replaceAll("sql=", " ");
            linha = linha.replaceAll("\\$datahora", " [datahora] ");
            linha = linha.replaceAll("\\\\=", " = ");
            linha = linha.replaceAll("\\\\t", " ");

            sql += linha + "\n";
        }

        atScript.setText(sql);
    }

    private String obterNomeDaConsulta() throws Throwable {
        String nomeConsulta = JOptionPane.showInputDialog(
                null,
                "Digite o nome da consulta no campo abaixo!",
                "Nome da consulta",
                JOptionPane.QUESTION_MESSAGE
        );

        // Null means the dialog was cancelled and is passed on; an empty entry is reported as a
        // Throwable.
        if (nomeConsulta == null) {
            return null;
        }

        if (nomeConsulta.isEmpty()) {
            throw new Throwable("O nome da consulta n?o pode ser vazio!");
        }

        return nomeConsulta.toUpperCase();
    }
}
