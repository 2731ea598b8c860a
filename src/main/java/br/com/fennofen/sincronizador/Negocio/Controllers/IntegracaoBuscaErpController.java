/*
 * Wires the search-script dialog: executar sets the title bar, makes the dialog modal, fills the
 * run-when combo, adds tooltips and registers this one object as action, mouse and list-selection
 * listener, then loads the script list. Buttons add, remove, save and test, or generate files from
 * one or all scripts; each private step wraps its failure in a Throwable with a Portuguese message
 * before actionPerformed shows it. Selecting an entry loads its text and marker through
 * JListUtils. Every file operation asks Diretorio for the scripts folder again on each call.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers;

import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaAjuda;
import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaConfiguracaoConexaoDatabase;
import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaIntegracaoBuscaErp;
import br.com.fennofen.sincronizador.Negocio.GerenciadoresUtils.JListUtils;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.CtrlGeracaoArquivoBusca;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.TestadorScriptBuscaDB;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.PersonalizadorDaBarraDeTitulo;
import br.com.fennofen.sincronizador.infraestrutura.Utils.TextoAjuda;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The search scripts screen: each script is a file in "Tabelas de busca ao ERP". Handlers show
 * their own errors in a dialog, since listener methods cannot throw checked exceptions.
 */
public class IntegracaoBuscaErpController extends MouseAdapter implements ActionListener, ListSelectionListener {

    // The positions JListUtils selects for the markers: 0 Sempre, 1 UmaVezPorDia, 2 Nunca.
    private static final String[] OPCOES_EXECUTAR_COMANDO = {"Sempre", "Uma vez por dia", "Nunca"};

    /**
     * Must be set before executar; every handler reads its components.
     */
    private TelaIntegracaoBuscaErp tela;

    public IntegracaoBuscaErpController setTela(TelaIntegracaoBuscaErp tela) {
        this.tela = tela;
        return this;
    }

    /**
     * Listeners are attached before the list is filled, so selecting the first entry shows its
     * script.
     */
    public void executar() throws Throwable {
        configurarCabecalho();
        configurarComponentes();
        // Position 0 selects the first script once the list is loaded.
        atualizarJListScripts(0);
    }

    private void configurarCabecalho() throws Throwable {
        try {
            new PersonalizadorDaBarraDeTitulo()
                    .noDialog(tela)
                    .comTitulo("Integração Busca ERP")
                    .personalizarJDialog();
        } catch (Throwable throwable) {
            // Wrapped so the dialog shows which setup step failed, with the cause kept.
            throw new Throwable("Aconteceu um erro ao configurar o cabeçalho da tela de Integração Busca.", throwable);
        }
    }

    private void configurarComponentes() throws Throwable {
        try {
            // Modal, so the caller blocks until the dialog closes.
            tela.setModal(true);

            // Model order must match the positions JListUtils and obterConfigExecutarComboQuando
            // use.
            tela.comboExecutarComando.setModel(new DefaultComboBoxModel<>(OPCOES_EXECUTAR_COMANDO));

            tela.btnAdicionarScript.setToolTipText("Adicionar novo script");
            tela.btnRemoverScript.setToolTipText("Remover script selecionado");
            tela.btnSalvarScript.setToolTipText("Salvar e testar script selecionado");
            tela.btnExecutarScriptSelecionado.setToolTipText("Gerar arquivo do script selecionado");
            tela.btnExecutarTodosScripts.setToolTipText("Gerar arquivo de todos scripts");

            tela.btnAdicionarScript.addActionListener(this);
            tela.btnRemoverScript.addActionListener(this);
            tela.btnSalvarScript.addActionListener(this);
            tela.btnExecutarScriptSelecionado.addActionListener(this);
            tela.btnExecutarTodosScripts.addActionListener(this);

            tela.menuButton_configuracao.addMouseListener(this);
            tela.menuButton_ajuda.addMouseListener(this);

            // Registered last, after the buttons, so the first load already finds every listener
            // attached.
            tela.jListScripts.addListSelectionListener(this);
        } catch (Throwable throwable) {
            throw new Throwable("Aconteceu um erro ao configurar os campos da tela de Integração Busca.", throwable);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Dispatch compares the event source by identity with each button; an unknown source
            // does nothing.
            if (e.getSource() == tela.btnAdicionarScript) {
                adicionarScript();
            } else if (e.getSource() == tela.btnRemoverScript) {
                removerScript();
            } else if (e.getSource() == tela.btnSalvarScript) {
                salvarScript();
            } else if (e.getSource() == tela.btnExecutarScriptSelecionado) {
                executarScriptSelecionado();
            } else if (e.getSource() == tela.btnExecutarTodosScripts) {
                executarTodosScripts();
            }
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoDialog(throwable);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        try {
            // Reloads the script text and its marker from disk on every selection event.
            new JListUtils().exibirScriptSelecionado(tela.atScript, tela.jListScripts, diretorio(), tela.comboExecutarComando);
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoDialog(new Throwable("Falha ao exibir script selecionado.", throwable));
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        try {
            if (e.getSource() == tela.menuButton_ajuda) {
                // A new help or connection dialog is built on each click.
                new TelaAjuda(new TextoAjuda().getAjudaIntegracaoBuscaErp()).setVisible(true);
            } else if (e.getSource() == tela.menuButton_configuracao) {
                new TelaConfiguracaoConexaoDatabase().setVisible(true);
            }
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoDialog(throwable);
        }
    }

    private void adicionarScript() throws Throwable {
        try {
            new JListUtils().adicionar(diretorio());
            // Passes the selection index from before the reload, so the same position stays
            // selected.
            atualizarJListScripts(tela.jListScripts.getSelectedIndex());
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao adicionar script.", throwable);
        }
    }

    private void removerScript() throws Throwable {
        try {
            new JListUtils().removerSelecionado(tela.jListScripts, diretorio());
            // After a removal the selection goes back to the first entry.
            atualizarJListScripts(0);
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao remover script.", throwable);
        }
    }

    /**
     * Saves the script with the marker of the combo, then runs it against the configured source;
     * TestadorScriptBuscaDB shows the result.
     */
    private void salvarScript() throws Throwable {
        // Read before saving so the test runs on the entry that was selected when the button was
        // pressed, even if the reload changes the selection.
        String nomeScript = tela.jListScripts.getSelectedValue();
        try {
            new RetornoERPController().salvarSQL(tela.atScript, tela.jListScripts, diretorio(), tela.comboExecutarComando.getSelectedIndex());
            atualizarJListScripts(tela.jListScripts.getSelectedIndex());
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao salvar script.", throwable);
        }
        // Outside the try, so it runs only after a successful save, and its own failures reach
        // actionPerformed without the save message.
        new TestadorScriptBuscaDB().setArquivo(nomeScript).executar();
    }

    private void executarScriptSelecionado() throws Throwable {
        // With no selection, a plain Exception is raised and shown by actionPerformed; no
        // generation starts.
        if (tela.jListScripts.isSelectionEmpty()) {
            throw new Exception("Nenhuma consulta selecionada!");
        }
        try {
            // A manual, non-automatic run limited to the script whose name is the selected list
            // value.
            new CtrlGeracaoArquivoBusca()
                    .setGeracaoManual(true)
                    .setProcessoAutomatico(false)
                    .setDescricaoDoArquivo(tela.jListScripts.getSelectedValue())
                    .executar();
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao executar o script selecionado.", throwable);
        }
    }

    private void executarTodosScripts() throws Throwable {
        try {
            // No description is set here, so every script in the list is run.
            new CtrlGeracaoArquivoBusca()
                    .setGeracaoManual(true)
                    .setProcessoAutomatico(false)
                    .executar();
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao executar todos os scripts da lista.", throwable);
        }
    }

    private void atualizarJListScripts(int posicaoSelecionada) throws Throwable {
        try {
            new JListUtils().atualizarLista(tela.jListScripts, diretorio(), posicaoSelecionada);
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao atualizar listagem dos scripts.", throwable);
        }
    }

    /**
     * A new Diretorio is asked on each call.
     */
    private String diretorio() {
        return new Diretorio().obterDiretorioPadraoTabelasBuscaErp();
    }
}
