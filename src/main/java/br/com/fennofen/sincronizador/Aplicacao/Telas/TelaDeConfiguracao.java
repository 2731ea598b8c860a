/*
 * The configuration dialog: company token, send and search intervals, work environment, lines per
 * file, detailed log, encrypted passwords and the cleanup of old files. The constructor lays out
 * the public components and hands the dialog to ConfiguracaoController, which fills, wires and
 * saves them.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import br.com.fennofen.sincronizador.Negocio.Controllers.ConfiguracaoController;
import br.com.fennofen.sincronizador.infraestrutura.Colors.MColors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TelaDeConfiguracao extends JDialog {

    /**
     * initComponents must run first, because the controller works on the public components created
     * there.
     */
    public TelaDeConfiguracao() throws Throwable {
        initComponents();
        new ConfiguracaoController().setTela(this).executar();
    }

    private void initComponents() {
        tfieldTokenCliente = new JTextField(30);
        // The three combo boxes start with no items, and nothing in this class adds any.
        jboxTimerProcessoEnvio = new JComboBox<>();
        jboxTimerProcessoBusca = new JComboBox<>();
        jboxAmbienteTrabalho = new JComboBox<>();
        // The column counts here and below only size the fields; they do not limit how many
        // characters can be typed.
        tfieldMaxLinhasPorArq = new JTextField(8);
        checkBoxHabilitarLogDetalhado = new JCheckBox("Habilitar log detalhado");
        checkBoxSalvarSenhasCriptografadas = new JCheckBox("Salvar senhas criptografadas");
        checkBoxRemoverArqBuscados = new JCheckBox("Arquivos buscados");
        checkBoxRemoverArqEnvDem = new JCheckBox("Arquivos enviados ao Demander");
        checkBoxRemoverArqEnvErp = new JCheckBox("Arquivos enviados ao ERP");
        checkBoxRemoverArqLogs = new JCheckBox("Arquivos de log");
        checkBoxRemoverArqZip = new JCheckBox("Arquivos zip");
        tfieldMaxDiasArqBuscados = new JTextField(5);
        tfieldMaxDiasArqEnvDem = new JTextField(5);
        tfieldMaxDiasArqEnvErp = new JTextField(5);
        tfieldMaxDiasArqLogs = new JTextField(5);
        tfieldMaxDiasArqZip = new JTextField(5);
        btnSalvar = new JButton("Salvar");
        panelGeral = new JPanel();
        panelRemocao = new JPanel();

        // DISPOSE_ON_CLOSE, so the main window's windowClosed listener runs.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        panelGeral.setBackground(MColors.branco);
        panelRemocao.setBackground(MColors.branco);
        // The removal options sit in their own bordered panel, which the general layout places as
        // one full-width row.
        panelRemocao.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(MColors.azul_demander), "Remover arquivos antigos (dias de histórico)"));
        checkBoxHabilitarLogDetalhado.setBackground(MColors.branco);
        checkBoxSalvarSenhasCriptografadas.setBackground(MColors.branco);

        // Each row pairs a removal checkbox with its field for the days of history to keep.
        dispor(panelRemocao, new JComponent[][]{
                {checkBoxRemoverArqBuscados, tfieldMaxDiasArqBuscados},
                {checkBoxRemoverArqEnvDem, tfieldMaxDiasArqEnvDem},
                {checkBoxRemoverArqEnvErp, tfieldMaxDiasArqEnvErp},
                {checkBoxRemoverArqLogs, tfieldMaxDiasArqLogs},
                {checkBoxRemoverArqZip, tfieldMaxDiasArqZip}});
        // These are whitened like the two checkboxes above, so they do not show a different
        // background inside the white panel.
        for (JComponent c : new JComponent[]{checkBoxRemoverArqBuscados, checkBoxRemoverArqEnvDem, checkBoxRemoverArqEnvErp, checkBoxRemoverArqLogs, checkBoxRemoverArqZip}) {
            c.setBackground(MColors.branco);
        }

        // The empty JLabel in the last row fills the left column, which puts Salvar in the right
        // column under the fields.
        dispor(panelGeral, new JComponent[][]{
                {new JLabel("Token da empresa:"), tfieldTokenCliente},
                {new JLabel("Intervalo de cada envio:"), jboxTimerProcessoEnvio},
                {new JLabel("Intervalo de cada busca:"), jboxTimerProcessoBusca},
                {new JLabel("Ambiente de trabalho:"), jboxAmbienteTrabalho},
                {new JLabel("Linhas por arquivo:"), tfieldMaxLinhasPorArq},
                {checkBoxHabilitarLogDetalhado, checkBoxSalvarSenhasCriptografadas},
                {panelRemocao},
                {new JLabel(), btnSalvar}});

        setContentPane(panelGeral);
        pack();
    }

    /**
     * Lays the rows out in two columns with GroupLayout; a row with one component spans both.
     */
    static void dispor(JPanel painel, JComponent[][] linhas) {
        // Replaces whatever layout painel had. Each row must hold one or two components; a row
        // with none fails at linha[0].
        GroupLayout layout = new GroupLayout(painel);
        painel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Three horizontal groups: esquerda collects every left cell, direita every right cell and
        // inteiras every full-width row, while vertical stacks the rows.
        GroupLayout.ParallelGroup esquerda = layout.createParallelGroup();
        GroupLayout.ParallelGroup direita = layout.createParallelGroup();
        GroupLayout.ParallelGroup inteiras = layout.createParallelGroup();
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
        for (JComponent[] linha : linhas) {
            // Each row is its own centred parallel group, so a label and a taller field share a
            // centre line.
            GroupLayout.ParallelGroup grupoLinha = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
            if (linha.length == 1) {
                inteiras.addComponent(linha[0]);
            } else {
                esquerda.addComponent(linha[0]);
                direita.addComponent(linha[1]);
            }
            for (JComponent c : linha) {
                // Minimum and maximum are the preferred size, so rows never grow taller when the
                // dialog is resized.
                grupoLinha.addComponent(c, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
            }
            vertical.addGroup(grupoLinha);
        }
        // The left and right columns sit side by side, in parallel with the full-width rows. All
        // left cells share one column width, so every field starts at the same x, after the widest
        // label.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup().addGroup(esquerda).addGroup(direita))
                .addGroup(inteiras));
        layout.setVerticalGroup(vertical);
    }

    /**
     * These are public fields because ConfiguracaoController reaches the components directly
     * rather than through accessors.
     */
    public JTextField tfieldTokenCliente;
    public JComboBox<String> jboxTimerProcessoEnvio;
    public JComboBox<String> jboxTimerProcessoBusca;
    public JComboBox<String> jboxAmbienteTrabalho;
    public JTextField tfieldMaxLinhasPorArq;
    public JCheckBox checkBoxHabilitarLogDetalhado;
    public JCheckBox checkBoxSalvarSenhasCriptografadas;
    public JCheckBox checkBoxRemoverArqBuscados;
    public JCheckBox checkBoxRemoverArqEnvDem;
    public JCheckBox checkBoxRemoverArqEnvErp;
    public JCheckBox checkBoxRemoverArqLogs;
    public JCheckBox checkBoxRemoverArqZip;
    public JTextField tfieldMaxDiasArqBuscados;
    public JTextField tfieldMaxDiasArqEnvDem;
    public JTextField tfieldMaxDiasArqEnvErp;
    public JTextField tfieldMaxDiasArqLogs;
    public JTextField tfieldMaxDiasArqZip;
    public JButton btnSalvar;
    public JPanel panelGeral;
    public JPanel panelRemocao;
}
