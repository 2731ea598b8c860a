/*
 * Builds and opens a fixed-size Swing dialog for editing a list of scripts. The left side holds a
 * titled list with add and remove buttons above it. The right side holds a script text area, with
 * a top row of a command combo box plus save, run-one and run-all buttons. The constructor lays
 * out every component first and only then hands the finished dialog to an
 * IntegracaoBuscaErpController and calls executar, so the controller receives populated public
 * fields. No listeners are attached here; the components are public fields that code outside this
 * class can fill and wire. main starts the dialog on the event thread and routes any failure to
 * MyLogger.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import br.com.fennofen.sincronizador.Negocio.Controllers.IntegracaoBuscaErpController;
import br.com.fennofen.sincronizador.infraestrutura.Colors.MColors;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

/**
 * The implicit super() call uses JDialog's no-argument constructor, which gives a modeless dialog
 * with no title and no explicit owner.
 */
public class TelaIntegracaoBuscaErp extends JDialog {

    /**
     * Declared to throw Throwable, so any error from the layout or from the controller reaches the
     * caller; main, the only shown caller, catches Throwable. The order is required:
     * initComponents must run before setTela so that every public component field is already
     * constructed and not null when the dialog is handed over. executar runs inside the
     * constructor, so whatever it does finishes before the caller gets the dialog back and before
     * setVisible is called.
     */
    public TelaIntegracaoBuscaErp() throws Throwable{
        initComponents();
        new IntegracaoBuscaErpController().setTela(this).executar();
    }

    /**
     * Creates every component, styles it, nests the panels as content pane > jPanel1 > jPanel2 >
     * jPanel3 with GroupLayout, and finally packs the dialog. Each icon is built from
     * getClass().getResource, which returns null when the image is not on the classpath. ImageIcon
     * cannot be built from a null URL, so one missing icon aborts the whole constructor.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jListScripts = new JList<>();
        jScrollPane2 = new JScrollPane();
        atScript = new JTextArea();
        btnRemoverScript = new JButton();
        btnAdicionarScript = new JButton();
        btnExecutarTodosScripts = new JButton();
        btnSalvarScript = new JButton();
        comboExecutarComando = new JComboBox<>();
        jLabel1 = new JLabel();
        btnExecutarScriptSelecionado = new JButton();
        menuBar = new JMenuBar();
        menuButton_configuracao = new JMenu();
        menuButton_ajuda = new JMenu();

        // Closing only disposes this dialog; no window listener in this class calls System.exit.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setBackground(MColors.branco);
        // Minimum and maximum are both 800x500 and resizing is turned off, which pins the window
        // to one size. pack at the end still derives the size from the layouts.
        setMaximumSize(new Dimension(800, 500));
        setMinimumSize(new Dimension(800, 500));
        setResizable(false);

        jPanel1.setForeground(MColors.branco);

        jPanel2.setBackground(MColors.branco);
        // The explicit preferred size makes jPanel2 report 800x500 no matter what jPanel3 inside
        // it needs.
        jPanel2.setPreferredSize(new Dimension(800, 500));

        jPanel3.setBackground(MColors.branco);
        jPanel3.setBorder(BorderFactory.createLineBorder(new Color(51, 153, 255)));

        jScrollPane1.setBackground(MColors.branco);
        // The titled line borders sit on the scroll panes rather than on the list or text area, so
        // the "Lista" and "Script" titles stay fixed while the content scrolls.
        jScrollPane1.setBorder(BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(MColors.azul_demander), "Lista"));

        jListScripts.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The list is shown through the scroll pane's viewport. Only jScrollPane1 appears in the
        // layouts; jListScripts is never added to a panel directly.
        jScrollPane1.setViewportView(jListScripts);

        jScrollPane2.setBackground(MColors.branco);
        jScrollPane2.setBorder(BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(MColors.azul_demander), "Script"));

        // 20 columns by 5 rows sets only the text area's own preferred size. The layout gives the
        // script scroll pane a preferred width of 546 that may grow, so these values do not fix
        // the visible area.
        atScript.setColumns(20);
        atScript.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 14)); // NOI18N
        atScript.setRows(5);
        jScrollPane2.setViewportView(atScript);

        btnRemoverScript.setBackground(MColors.branco);
        btnRemoverScript.setIcon(new ImageIcon(getClass().getResource("/Img/ic_remover_script.png")));
        btnRemoverScript.setToolTipText("Remover consulta");
        btnRemoverScript.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // All five tool buttons share the same 50x40 minimum, preferred and maximum size. Each
        // button therefore occupies exactly 50x40 in the layout, and the top row is 40 pixels
        // high.
        btnRemoverScript.setMaximumSize(new Dimension(50, 40));
        btnRemoverScript.setMinimumSize(new Dimension(50, 40));
        btnRemoverScript.setPreferredSize(new Dimension(50, 40));

        btnAdicionarScript.setBackground(MColors.branco);
        btnAdicionarScript.setIcon(new ImageIcon(getClass().getResource("/Img/ic_adicionar_script.png")));
        btnAdicionarScript.setToolTipText("Adicionar consulta");
        btnAdicionarScript.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnAdicionarScript.setMaximumSize(new Dimension(50, 40));
        btnAdicionarScript.setMinimumSize(new Dimension(50, 40));
        btnAdicionarScript.setPreferredSize(new Dimension(50, 40));

        btnExecutarTodosScripts.setBackground(MColors.branco);
        btnExecutarTodosScripts.setIcon(new ImageIcon(getClass().getResource("/Img/ic_executar_todos_script.png")));
        btnExecutarTodosScripts.setToolTipText("Gerar arquivo");
        btnExecutarTodosScripts.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnExecutarTodosScripts.setMaximumSize(new Dimension(50, 40));
        btnExecutarTodosScripts.setMinimumSize(new Dimension(50, 40));
        btnExecutarTodosScripts.setPreferredSize(new Dimension(50, 40));

        btnSalvarScript.setBackground(MColors.branco);
        btnSalvarScript.setIcon(new ImageIcon(getClass().getResource("/Img/ic_salvar_script.png")));
        btnSalvarScript.setToolTipText("Salvar consulta");
        btnSalvarScript.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnSalvarScript.setMaximumSize(new Dimension(50, 40));
        btnSalvarScript.setMinimumSize(new Dimension(50, 40));
        btnSalvarScript.setPreferredSize(new Dimension(50, 40));

        // The layout fixes this label at 123 pixels wide and 20 high, baseline-aligned with the
        // combo box beside it.
        jLabel1.setText("Executar o comando:");

        btnExecutarScriptSelecionado.setBackground(MColors.branco);
        btnExecutarScriptSelecionado.setIcon(new ImageIcon(getClass().getResource("/Img/ic_executar_um_script.png")));
        btnExecutarScriptSelecionado.setToolTipText("Gerar arquivo");
        btnExecutarScriptSelecionado.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnExecutarScriptSelecionado.setMaximumSize(new Dimension(50, 40));
        btnExecutarScriptSelecionado.setMinimumSize(new Dimension(50, 40));
        btnExecutarScriptSelecionado.setPreferredSize(new Dimension(50, 40));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The horizontal plan has two columns. The left column is exactly 206 wide: the scroll
        // pane is fixed at 206, and the add/remove row sits in a non-resizable group of the same
        // width. Example: with two 50-wide buttons in a 206-wide column, the stretchable gap
        // between add and remove becomes 106, which pushes remove to the column's right edge. The
        // right column's script area prefers 546 and grows. In its top row only the combo box
        // stretches, so the label, save, run-one and run-all keep their sizes while the combo
        // absorbs extra width.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                                .addComponent(btnAdicionarScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(btnRemoverScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(comboExecutarComando, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnSalvarScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnExecutarScriptSelecionado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnExecutarTodosScripts, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        // The vertical plan starts with a top row in a non-resizable parallel group, whose height
        // is its tallest member: the 40-pixel buttons, over the 20-pixel label. A related gap
        // follows, then the list and script panes side by side. The list prefers 381 and may grow,
        // the script pane uses its default sizes, and trailing alignment lines up their bottom
        // edges.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(comboExecutarComando, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(btnExecutarTodosScripts, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnSalvarScript, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnExecutarScriptSelecionado, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnRemoverScript, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnAdicionarScript, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(jScrollPane2)
                                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE))
                                .addContainerGap())
        );

        // jPanel3 fills jPanel2 with container gaps on the left, right and bottom but none on top,
        // so the bordered panel sits flush against its parent's top edge.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The preferred height of 462 replaces jPanel2's own 500 only inside this layout; the
        // width still comes from jPanel2's 800.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 462, Short.MAX_VALUE)
        );

        // The menus get icons, text and hand cursors but no items or listeners here. setJMenuBar
        // places the bar above the content pane rather than inside jPanel1.
        menuBar.setBackground(MColors.branco);
        menuBar.setBorderPainted(false);

        menuButton_configuracao.setIcon(new ImageIcon(getClass().getResource("/Img/ic_action_settings.png")));
        menuButton_configuracao.setText("Configuração");
        menuButton_configuracao.setCursor(new Cursor(Cursor.HAND_CURSOR));
        menuBar.add(menuButton_configuracao);

        menuButton_ajuda.setIcon(new ImageIcon(getClass().getResource("/Img/ic_ajuda_integracao.png")));
        menuButton_ajuda.setText("Ajuda");
        menuButton_ajuda.setCursor(new Cursor(Cursor.HAND_CURSOR));
        menuBar.add(menuButton_ajuda);

        setJMenuBar(menuBar);

        // The content pane holds only jPanel1, stretched in both directions.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack must stay last, so that every nested layout is in place before the window computes
        // its size from the preferred sizes and the menu bar.
        pack();
    }


    /**
     * Launches the dialog on its own. Construction and setVisible both happen inside invokeLater,
     * so all Swing work, including the controller's executar call in the constructor, runs on the
     * event dispatch thread.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(() -> {
            try {
                TelaIntegracaoBuscaErp dialog = new TelaIntegracaoBuscaErp();
                dialog.setVisible(true);

            } catch (Throwable throwable) {
                // Any Throwable from construction, including a missing icon or a failure inside
                // executar, is handed to MyLogger.enviarAoSentry, and the dialog is never shown.
                MyLogger.enviarAoSentry(throwable);
            }
        });
    }

    /**
     * The components are public so that code given this dialog, such as the controller that
     * receives it through setTela, can reach them. initComponents is the only place in this class
     * that assigns them.
     */
    public JTextArea atScript;
    public JButton btnAdicionarScript;
    public JMenu menuButton_ajuda;
    public JButton btnExecutarScriptSelecionado;
    public JButton btnExecutarTodosScripts;
    public JButton btnRemoverScript;
    public JButton btnSalvarScript;
    /**
     * The combo box and the list are typed to String, so any model supplied from outside must hold
     * strings. Both start empty, since initComponents adds no items.
     */
    public JComboBox<String> comboExecutarComando;
    public JLabel jLabel1;
    public JList<String> jListScripts;
    public JMenuBar menuBar;
    public JPanel jPanel1;
    public JPanel jPanel2;
    public JPanel jPanel3;
    public JScrollPane jScrollPane1;
    public JScrollPane jScrollPane2;
    public JMenu menuButton_configuracao;

}
