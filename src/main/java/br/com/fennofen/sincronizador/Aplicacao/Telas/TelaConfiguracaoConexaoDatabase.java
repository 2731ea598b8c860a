/*
 * Edits what Configuracao keeps for the ERP database: the type, the connection URL, the user and
 * the password. Salvar stores them and writes the configuration file; Testar conexão runs
 * TestadorConexaoDB on what the fields hold, then puts the saved values back; Ajuda shows
 * connection examples.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.TestadorConexaoDB;
import br.com.fennofen.sincronizador.infraestrutura.Colors.MColors;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.PersonalizadorDaBarraDeTitulo;
import br.com.fennofen.sincronizador.infraestrutura.Utils.TextoAjuda;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The dialog is its own ActionListener: one handler serves the three buttons and tells them apart
 * by the event source.
 */
public class TelaConfiguracaoConexaoDatabase extends JDialog implements ActionListener {

    // In the index order of "Banco de dados de busca=".
    private static final String[] TIPOS_DE_BANCO = {"Firebird", "Oracle", "MySQL", "PostgreSQL", "SQL Server", "MongoDB", "DBF", "Sankhya"};

    public TelaConfiguracaoConexaoDatabase() throws Throwable {
        initComponents();
        new PersonalizadorDaBarraDeTitulo()
                .noDialog(this)
                .comTitulo("Conexão com o banco de dados do ERP")
                .personalizarJDialog();

        // Const.posBancoDadosBusca is used only if it is a valid index into TIPOS_DE_BANCO; -1 or
        // 8, for example, both select 0, Firebird, rather than clearing the selection or making
        // setSelectedIndex throw.
        comboTipoBanco.setSelectedIndex(Const.posBancoDadosBusca >= 0 && Const.posBancoDadosBusca < TIPOS_DE_BANCO.length ? Const.posBancoDadosBusca : 0);
        tfieldUrl.setText(Configuracao.getInstance().obterStringConexaoDBBusca());
        tfieldUsuario.setText(Configuracao.getInstance().obterUsuarioConexaoDBBusca());
        tfieldSenha.setText(Configuracao.getInstance().obterSenhaConexaoDBBusca());

        // The listeners are attached only after the fields are filled, and the combo box gets
        // none, so filling the fields triggers no action.
        btnSalvar.addActionListener(this);
        btnTestarConexao.addActionListener(this);
        btnAjuda.addActionListener(this);
    }

    private void initComponents() {
        comboTipoBanco = new JComboBox<>(TIPOS_DE_BANCO);
        tfieldUrl = new JTextField(40);
        tfieldUsuario = new JTextField(20);
        tfieldSenha = new JPasswordField(20);
        btnSalvar = new JButton("Salvar");
        btnTestarConexao = new JButton("Testar conexão");
        btnAjuda = new JButton("Ajuda");
        panelPrincipal = new JPanel();
        panelBotoes = new JPanel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal(true);

        panelPrincipal.setBackground(MColors.branco);
        panelBotoes.setBackground(MColors.branco);
        panelBotoes.add(btnSalvar);
        panelBotoes.add(btnTestarConexao);
        panelBotoes.add(btnAjuda);

        // Each two-component row puts its label in the left column and its field in the right; the
        // single-component button row spans both.
        TelaDeConfiguracao.dispor(panelPrincipal, new JComponent[][]{
                {new JLabel("Banco de dados:"), comboTipoBanco},
                {new JLabel("URL de conexão:"), tfieldUrl},
                {new JLabel("Usuário:"), tfieldUsuario},
                {new JLabel("Senha:"), tfieldSenha},
                {panelBotoes}});

        setContentPane(panelPrincipal);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every failure, including one while opening the help, ends in MyLogger's error dialog and
        // does not leave the listener.
        try {
            if (e.getSource() == btnSalvar) {
                salvar();
            } else if (e.getSource() == btnTestarConexao) {
                testarConexao();
            } else if (e.getSource() == btnAjuda) {
                new TelaAjuda(new TextoAjuda().getTextoAjudaConfiguracaoDatabase()).setVisible(true);
            }
        } catch (Throwable throwable) {
            MyLogger.exibirErroCompletoNoDialog(throwable);
        }
    }

    /**
     * Copies the fields into Configuracao through its salvar* setters without calling
     * Configuracao.salvar(). URL and user are trimmed; the password is not, so any spaces in it
     * count.
     */
    private void usarCampos() {
        Configuracao.getInstance().salvarIndexBancoDeDadosBusca(comboTipoBanco.getSelectedIndex());
        Configuracao.getInstance().salvarStringConexaoDBBusca(tfieldUrl.getText().trim());
        Configuracao.getInstance().salvarUsuarioConexaoDBBusca(tfieldUsuario.getText().trim());
        // new String(getPassword()) turns the password field's char array into the String that
        // Configuracao stores.
        Configuracao.getInstance().salvarSenhaConexaoDBBusca(new String(tfieldSenha.getPassword()));
    }

    /**
     * Takes a snapshot of the values in use before usarCampos overwrites them; the index comes
     * from Const.posBancoDadosBusca, as in the constructor.
     */
    private void testarConexao() throws Throwable {
        Configuracao configuracao = Configuracao.getInstance();
        int banco = Const.posBancoDadosBusca;
        String url = configuracao.obterStringConexaoDBBusca();
        String usuario = configuracao.obterUsuarioConexaoDBBusca();
        String senha = configuracao.obterSenhaConexaoDBBusca();
        // TestadorConexaoDB takes no arguments, so the typed values are put into Configuracao
        // first. The finally block restores the snapshot whether the test passes or throws, so a
        // test does not leave the typed values in place.
        try {
            usarCampos();
            new TestadorConexaoDB().executar();
        } finally {
            configuracao.salvarIndexBancoDeDadosBusca(banco);
            configuracao.salvarStringConexaoDBBusca(url);
            configuracao.salvarUsuarioConexaoDBBusca(usuario);
            configuracao.salvarSenhaConexaoDBBusca(senha);
        }
    }

    /**
     * Any failure in copying or writing is rethrown with a message and the original as its cause,
     * which actionPerformed then shows; the success message is reached only when nothing threw.
     */
    private void salvar() throws Throwable {
        try {
            usarCampos();
            Configuracao.getInstance().salvar();
        } catch (Throwable throwable) {
            throw new Throwable("Falha ao salvar a conexão com o banco de dados.", throwable);
        }
        MyLogger.exibirMensagemSucessoNoDialog("A conexão com o banco de dados foi salva com sucesso.");
    }

    public JComboBox<String> comboTipoBanco;
    public JTextField tfieldUrl;
    public JTextField tfieldUsuario;
    public JPasswordField tfieldSenha;
    public JButton btnSalvar;
    public JButton btnTestarConexao;
    public JButton btnAjuda;
    public JPanel panelPrincipal;
    public JPanel panelBotoes;
}
