/*
 * The update dialog: a title, then for the updater and for the new version a description, a
 * progress bar and a percentage, and a final message. AtualizacaoController fills the texts and
 * starts both downloads.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import br.com.fennofen.sincronizador.Negocio.Controllers.AtualizacaoController;

import java.awt.Dimension;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class TelaAtualizacao extends JDialog {

    /**
     * Builds the components before handing the dialog to the controller, which writes to the
     * public fields; procAutomaticosAtivo is passed on to it unchanged.
     */
    public TelaAtualizacao(boolean procAutomaticosAtivo) throws Throwable {
        initComponents();
        new AtualizacaoController()
                .setProcAutomaticosAtivo(procAutomaticosAtivo)
                .setTela(this)
                .inicializar();
    }

    private void initComponents() {
        panel_principal = new JPanel();
        label_titulo = new JLabel();
        // The controller sets the texts after pack; " " gives these labels their height now.
        label_descricao_download_atualizador = new JLabel(" ");
        // Both bars run from 0 to 100, so a value set on them reads directly as a percentage shown
        // next to the bar.
        progress_download_atualizador = new JProgressBar(0, 100);
        label_progresso_download_atualizador = new JLabel(" ");
        label_descricao_download_nova_versao = new JLabel(" ");
        progress_download_nova_versao = new JProgressBar(0, 100);
        label_progresso_download_nova_versao = new JLabel(" ");
        // label_descricao_final starts empty and needs no placeholder, because its row has a fixed
        // 25-pixel height in the vertical group.
        label_descricao_final = new JLabel();

        // No modality is set in this class, and JDialog's default is modeless.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Both bars get the same preferred width so the two rows line up; with the 45-pixel
        // percentage labels each row is 360 plus a gap plus 45 wide.
        progress_download_atualizador.setPreferredSize(new Dimension(360, 22));
        progress_download_nova_versao.setPreferredSize(new Dimension(360, 22));

        GroupLayout layout = new GroupLayout(panel_principal);
        panel_principal.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // One column: the title may stretch up to Short.MAX_VALUE, and each percentage label is
        // pinned to 45 pixels (minimum, preferred and maximum) so a changing percentage text does
        // not move its bar.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(label_titulo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(label_descricao_download_atualizador)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(progress_download_atualizador)
                        .addComponent(label_progresso_download_atualizador, 45, 45, 45))
                .addComponent(label_descricao_download_nova_versao)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(progress_download_nova_versao)
                        .addComponent(label_progresso_download_nova_versao, 45, 45, 45))
                .addComponent(label_descricao_final));
        // Top to bottom: the title fixed at 40 pixels, then each description above its bar row,
        // with bar and percentage centred on each other, and the final message fixed at 25 pixels.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(label_titulo, 40, 40, 40)
                .addComponent(label_descricao_download_atualizador)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(progress_download_atualizador)
                        .addComponent(label_progresso_download_atualizador))
                .addComponent(label_descricao_download_nova_versao)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(progress_download_nova_versao)
                        .addComponent(label_progresso_download_nova_versao))
                .addComponent(label_descricao_final, 25, 25, 25));

        // pack runs only after the layout is complete, so the dialog takes the preferred sizes set
        // above.
        setContentPane(panel_principal);
        pack();
    }

    public JPanel panel_principal;
    public JLabel label_titulo;
    public JLabel label_descricao_download_atualizador;
    public JLabel label_descricao_download_nova_versao;
    public JLabel label_progresso_download_atualizador;
    public JLabel label_progresso_download_nova_versao;
    public JLabel label_descricao_final;
    public JProgressBar progress_download_atualizador;
    public JProgressBar progress_download_nova_versao;
}
