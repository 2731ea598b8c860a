/*
 * Runs the modal dialog that manages the SQL scripts sent to the ERP. The caller must call setTela
 * and then executar, which sets up the title bar, registers this object as the listener for
 * buttons, menus and the script list, and loads the list with the first entry selected. Each
 * button press reads the screen's components and passes them, with the ERP send directory, to
 * JListUtils or RetornoERPController. Failures are wrapped in a Throwable with a Portuguese
 * message and reach the user through an error dialog shown by the listener methods.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers;

import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaAjuda;
import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaConfiguracaoConexaoDatabase;
import br.com.fennofen.sincronizador.Aplicacao.Telas.TelaIntegracaoEnvioErp;
import br.com.fennofen.sincronizador.Negocio.GerenciadoresUtils.JListUtils;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.PersonalizadorDaBarraDeTitulo;
import br.com.fennofen.sincronizador.infraestrutura.Utils.TextoAjuda;
import br.com.fennofen.sincronizador.infraestrutura.exception.ExceptionTratada;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class IntegracaoEnvioErpController implements ActionListener, ListSelectionListener, MouseListener {

    /**
     * Set through setTela before executar; executar and every handler read their components from
     * it.
     */
    private TelaIntegracaoEnvioErp tela;

    /**
     * Returns this so setup can be chained, as in new
     * IntegracaoEnvioErpController().setTela(t).executar().
     */
    public IntegracaoEnvioErpController setTela(TelaIntegracaoEnvioErp tela) {
        this.tela = tela;
        return this;
    }

    /**
     * Listeners are registered before the list is loaded, so if loading the list changes the
     * selection, the change goes through valueChanged.
     */
    public void executar() throws Throwable {
        configurarCabecalho();
        configurarComponentes();
        selecionarPrimeiroNoList();
    }

    private void configurarCabecalho() throws Throwable {
        try {
            new PersonalizadorDaBarraDeTitulo()
                    .noDialog(tela)
                    .comTitulo("Integração Envio ERP")
                    .personalizarJDialog();
        } catch (Throwable throwable) {
            throw new Throwable("Aconteceu um erro ao configurar o cabeçalho da tela de Integração Envio.", throwable);
        }
    }

    private void configurarComponentes() throws Throwable {
        try {
            // A modal dialog blocks input to the other windows of the application while it is
            // open.
            tela.setModal(true);

            tela.btnAdicionarScript.setToolTipText("Adicionar novo script");
            tela.btnRemoverScript.setToolTipText("Remover script selecionado");
            tela.btnSalvarScript.setToolTipText("Salvar script selecionado");
            tela.btnExecutarSQL.setToolTipText("Executar script selecionado");
            tela.btnExecutarTodosSQLs.setToolTipText("Executar todos scripts");

            tela.btnAdicionarScript.addActionListener(this);
            tela.btnRemoverScript.addActionListener(this);
            tela.btnSalvarScript.addActionListener(this);
            tela.btnExecutarSQL.addActionListener(this);
            tela.btnExecutarTodosSQLs.addActionListener(this);

            // The configuration menu also gets an action listener, but actionPerformed has no
            // branch for it, so only mouseClicked opens the configuration screen.
            tela.menuButton_configuracao.addActionListener(this);

            // Menu items are handled on mouse click rather than as actions.
            tela.menuButton_configuracao.addMouseListener(this);
            tela.menuButton_ajuda.addMouseListener(this);

            tela.list_scripts.addListSelectionListener(this);
        } catch (Throwable throwable) {
            throw new Throwable("Aconteceu um erro ao configurar os campos da tela de Integração Envio.", throwable);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Sources are compared by identity, so only the exact component instances registered
            // in configurarComponentes are handled.
            if (e.getSource() == tela.btnAdicionarScript) {
                adicionarScriptNoList();
            } else if (e.getSource() == tela.btnRemoverScript) {
                removerScript();
            } else if (e.getSource() == tela.btnSalvarScript) {
                salvarScript();
            } else if (e.getSource() == tela.btnExecutarSQL) {
                executarSQLSelecionado();
            } else if (e.getSource() == tela.btnExecutarTodosSQLs) {
                executarTodosSQLs();
            }
        } catch (Throwable throwable) {
            // Listener methods cannot declare checked exceptions, so every failure from the
            // branches above ends here and is shown in a dialog.
            MyLogger.exibirErroCompletoNoDialog(throwable);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        try {
            if (e.getSource() == tela.list_scripts) {
                exibirScriptSelecionado();
            }
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoDialog(throwable);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        try {
            if (e.getSource() == tela.menuButton_ajuda) {
                // Each click builds a new help window with the help text for this screen.
                new TelaAjuda(new TextoAjuda().getAjudaIntegracaoEnvioErp()).setVisible(true);
            } else if (e.getSource() == tela.menuButton_configuracao) {
                new TelaConfiguracaoConexaoDatabase().setVisible(true);
            }
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoDialog(throwable);
        }
    }

    /**
     * The remaining MouseListener methods are required by the interface and do nothing here.
     */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    public void adicionarScriptNoList() throws Throwable {
        try {
            new JListUtils().adicionar(new Diretorio().obterDiretorioPadraoTabelasEnvioErp());
            // Reloads the list from disk and keeps the index that was selected before the add.
            atualizarJListScripts(tela.list_scripts.getSelectedIndex());
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao adicionar script.", throwable);
        }
    }

    public void removerScript() throws Throwable {
        try {
            new JListUtils().removerSelecionado(tela.list_scripts, new Diretorio().obterDiretorioPadraoTabelasEnvioErp());
            // Selection goes back to the first entry, because the removed entry's index may no
            // longer exist.
            atualizarJListScripts(0);
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao remover script.", throwable);
        }
    }

    public void salvarScript() throws Throwable {
        try {
            // Combo position 0 is fixed, so the second line saved with the script is always the
            // setting that Configuracao returns for position 0.
            new RetornoERPController().salvarSQL(tela.textArea_comandoSQL, tela.list_scripts, new Diretorio().obterDiretorioPadraoTabelasEnvioErp(), 0);

            atualizarJListScripts(tela.list_scripts.getSelectedIndex());

            // The message shows the text area as typed, while the saved copy is trimmed.
            MyLogger.exibirMensagemSucessoNoDialog("A consulta foi salva com sucesso.", "Consulta salva:\n" + tela.textArea_comandoSQL.getText());
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao salvar script.", throwable);
        }
    }

    public void executarSQLSelecionado() throws Throwable {
        try {
            // With nothing selected, getSelectedValue returns null, and that null is passed as the
            // script name.
            new RetornoERPController().executarSQLSelecionado(tela.list_scripts.getSelectedValue());
        } catch (ExceptionTratada exceptionTratada){
            MyLogger.exibirMensagemNoLog(exceptionTratada.obterMensagem());
        }catch (Throwable throwable) {
            throw new Throwable("Falha ao executar o script selecionado.", throwable);
        }
    }

    public void executarTodosSQLs() throws Throwable {
        try {
            // False marks a manual run, so the per-script start and end messages are not written
            // to the log.
            new RetornoERPController().executarTodosSQLs(false);
        } catch (ExceptionTratada exceptionTratada){
            MyLogger.exibirMensagemNoLog(exceptionTratada.obterMensagem());
        }catch (Throwable throwable) {
            throw new Throwable("Falha ao executar todos os scripts da lista.", throwable);
        }
    }

    public void exibirScriptSelecionado() throws Throwable {
        try {
            new JListUtils().exibirScriptSelecionado(tela.textArea_comandoSQL, tela.list_scripts, new Diretorio().obterDiretorioPadraoTabelasEnvioErp(), null);
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao exibir script selecionado.", throwable);
        }
    }

    private void atualizarJListScripts(int posicaoSelecionada) throws Throwable {
        try {
            new JListUtils().atualizarLista(tela.list_scripts, new Diretorio().obterDiretorioPadraoTabelasEnvioErp(), posicaoSelecionada);
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao atualizar listagem dos scripts.", throwable);
        }
    }

    /**
     * Does the same work as atualizarJListScripts(0) but reports its own error message.
     */
    private void selecionarPrimeiroNoList() throws Throwable {
        try {
            new JListUtils().atualizarLista(tela.list_scripts, new Diretorio().obterDiretorioPadraoTabelasEnvioErp(), 0);
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao selecionar o primeiro script na listagem.", throwable);
        }
    }
}
