/*
 * Builds and opens a fixed-size Swing dialog for keeping a list of SQL scripts. The left side
 * holds a titled list with add and remove buttons. The right side holds an SQL text area, with
 * save, run-one and run-all buttons right-aligned above it. The constructor finishes the whole
 * layout before handing the dialog to an IntegracaoEnvioErpController and calling executar, so the
 * controller gets fully built public fields. No listeners are attached to the buttons or menus
 * here. main shows the dialog on the event thread, makes closing it exit the JVM, and sends any
 * failure to MyLogger.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import br.com.fennofen.sincronizador.Negocio.Controllers.IntegracaoEnvioErpController;
import br.com.fennofen.sincronizador.infraestrutura.Colors.MColors;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

/**
 * Uses JDialog's implicit no-argument constructor, so the dialog is modeless, with no title and no
 * explicit owner.
 */
public class TelaIntegracaoEnvioErp extends JDialog {

    /**
     * Throws Throwable so that errors from the layout or from the controller reach the caller
     * unchanged. initComponents must run first, because handing over this dialog earlier would
     * expose null component fields. executar runs before the constructor returns, so it completes
     * before main calls setVisible.
     */
    public TelaIntegracaoEnvioErp() throws Throwable {
        initComponents();
        new IntegracaoEnvioErpController().setTela(this).executar();

    }

    /**
     * Creates, styles and nests all components as content pane > jPanel1 > jPanel2 > jPanel3, then
     * packs. Icons are loaded with getClass().getResource. A missing image yields a null URL,
     * ImageIcon cannot be built from it, and the constructor fails.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        list_scripts = new JList<String>();
        jScrollPane2 = new JScrollPane();
        textArea_comandoSQL = new JTextArea();
        btnRemoverScript = new JButton();
        btnAdicionarScript = new JButton();
        btnExecutarSQL = new JButton();
        btnExecutarTodosSQLs = new JButton();
        btnSalvarScript = new JButton();
        jMenuBar1 = new JMenuBar();
        menuButton_configuracao = new JMenu();
        menuButton_ajuda = new JMenu();

        // The dialog only disposes on close. The JVM exit in main comes from the extra window
        // listener added there, so a dialog opened by other code does not end the program when
        // closed.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Only a minimum size is set, 800x502, which is two pixels taller than jPanel2's 800x500
        // preference. Resizing is disabled, so pack decides the window size, never below this
        // minimum.
        setMinimumSize(new Dimension(800, 502));
        setResizable(false);

        jPanel1.setForeground(MColors.branco);

        jPanel2.setBackground(MColors.branco);
        // The explicit preferred size makes jPanel2 report 800x500 regardless of jPanel3's needs;
        // jPanel1's layout later replaces that height with 464.
        jPanel2.setPreferredSize(new Dimension(800, 500));
        // Marks jPanel2 so that a mouse click does not ask for keyboard focus on it.
        jPanel2.setRequestFocusEnabled(false);

        jPanel3.setBackground(MColors.branco);
        jPanel3.setBorder(BorderFactory.createLineBorder(new Color(51, 153, 255)));

        jScrollPane1.setBackground(MColors.branco);
        jScrollPane1.setBorder(BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(MColors.azul_demander), "Lista"));

        list_scripts.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Only the scroll panes enter the layouts; the list and the text area are reached through
        // the panes' viewports.
        jScrollPane1.setViewportView(list_scripts);

        jScrollPane2.setBackground(MColors.branco);
        jScrollPane2.setBorder(BorderFactory.createTitledBorder(javax.swing.BorderFactory.createLineBorder(MColors.azul_demander), "Script"));

        // 20 columns by 5 rows is only the text area's own preferred size; the layout gives the
        // script pane a preferred width of 546 that may grow.
        textArea_comandoSQL.setColumns(20);
        textArea_comandoSQL.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 14)); // NOI18N
        textArea_comandoSQL.setRows(5);
        jScrollPane2.setViewportView(textArea_comandoSQL);

        btnRemoverScript.setBackground(MColors.branco);
        btnRemoverScript.setIcon(new ImageIcon(getClass().getResource("/Img/ic_remover_script.png")));
        btnRemoverScript.setToolTipText("Remover consulta");
        btnRemoverScript.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Every tool button is pinned to 50x40 by equal minimum, preferred and maximum sizes, so
        // the button row is 40 pixels tall.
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

        btnExecutarSQL.setBackground(MColors.branco);
        btnExecutarSQL.setIcon(new ImageIcon(getClass().getResource("/Img/ic_executar_um_script.png")));
        btnExecutarSQL.setToolTipText("Gerar arquivo");
        btnExecutarSQL.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnExecutarSQL.setMaximumSize(new Dimension(50, 40));
        btnExecutarSQL.setMinimumSize(new Dimension(50, 40));
        btnExecutarSQL.setPreferredSize(new Dimension(50, 40));

        btnExecutarTodosSQLs.setBackground(MColors.branco);
        btnExecutarTodosSQLs.setIcon(new ImageIcon(getClass().getResource("/Img/ic_executar_todos_script.png")));
        btnExecutarTodosSQLs.setToolTipText("Testar conexão com o banco");
        btnExecutarTodosSQLs.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnExecutarTodosSQLs.setMaximumSize(new Dimension(50, 40));
        btnExecutarTodosSQLs.setMinimumSize(new Dimension(50, 40));
        btnExecutarTodosSQLs.setPreferredSize(new Dimension(50, 40));

        btnSalvarScript.setBackground(MColors.branco);
        btnSalvarScript.setIcon(new ImageIcon(getClass().getResource("/Img/ic_salvar_script.png")));
        btnSalvarScript.setToolTipText("Salvar consulta");
        btnSalvarScript.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btnSalvarScript.setMaximumSize(new Dimension(50, 40));
        btnSalvarScript.setMinimumSize(new Dimension(50, 40));
        btnSalvarScript.setPreferredSize(new Dimension(50, 40));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // In the left column, the list is fixed at 206 wide, with add and remove in a
        // non-resizable group of the same width. The stretchable gap between the two 50-wide
        // buttons becomes 106, so remove lands on the column's right edge. In the right column,
        // the script pane prefers 546 and grows. Above it, a gap with zero minimum that can
        // stretch without limit pushes save, run-one and run-all against the right edge.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(btnAdicionarScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(btnRemoverScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(btnSalvarScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnExecutarSQL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnExecutarTodosSQLs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 546, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // Vertically, the five 40-pixel buttons share one top row, followed by a related gap and
        // then both panes. The list is preceded by a gap that is 0 by default but may stretch, and
        // it prefers a height of 380 beside the full-height script pane.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(btnAdicionarScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnRemoverScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnSalvarScript, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnExecutarSQL, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnExecutarTodosSQLs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                                        .addComponent(jScrollPane2))
                                .addContainerGap())
        );

        // jPanel3 is inset by container gaps on the left, right and bottom but not on top.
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
        // The preferred height of 464 replaces jPanel2's own 500 in this layout only; the width
        // still follows jPanel2's 800.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
        );

        // The two menus get icons, text and hand cursors but no items or listeners here.
        // setJMenuBar places the bar above the content pane.
        jMenuBar1.setBackground(MColors.branco);
        jMenuBar1.setBorderPainted(false);

        menuButton_configuracao.setIcon(new ImageIcon(getClass().getResource("/Img/ic_action_settings.png")));
        menuButton_configuracao.setText("Configuração");
        menuButton_configuracao.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jMenuBar1.add(menuButton_configuracao);

        menuButton_ajuda.setIcon(new ImageIcon(getClass().getResource("/Img/ic_ajuda_integracao.png")));
        menuButton_ajuda.setText("Ajuda");
        menuButton_ajuda.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jMenuBar1.add(menuButton_ajuda);

        setJMenuBar(jMenuBar1);

        // The content pane holds only jPanel1, stretched both ways.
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

        // pack must stay last so that every nested layout exists before the window computes its
        // preferred size.
        pack();
    }                        

    /**
     * Runs construction and display on the event dispatch thread through invokeLater, so the
     * controller's executar call also runs there.
     */
    public static void main(String args[]) {

        EventQueue.invokeLater(() -> {
            try {
                TelaIntegracaoEnvioErp dialog = new TelaIntegracaoEnvioErp();
                // Added only in this launcher: closing the window ends the JVM with status 0, on
                // top of the DISPOSE_ON_CLOSE set in initComponents. The listener is attached
                // after construction, so it is not yet present while the constructor and executar
                // run.
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);

            } catch (Throwable throwable) {
                // Any Throwable from construction, such as a missing icon or a failure in
                // executar, goes to MyLogger.enviarAoSentry. The dialog is never shown and the
                // exit listener is never attached.
                MyLogger.enviarAoSentry(throwable);
            }
        });
    }

    // Variables declaration - do not modify                     
    public JTextArea textArea_comandoSQL;
    /**
     * The fields are public so that code given this dialog, such as the controller through
     * setTela, can reach them. initComponents is the only place here that assigns them.
     */
    public JButton btnAdicionarScript;
    public JMenu menuButton_ajuda;
    public JMenu menuButton_configuracao;
    public JButton btnExecutarTodosSQLs;
    public JButton btnExecutarSQL;
    public JButton btnRemoverScript;
    public JButton btnSalvarScript;
    /**
     * The list is typed to String and starts with no items, since nothing here sets its model or
     * data.
     */
    public JList<String> list_scripts;
    public JMenuBar jMenuBar1;
    public JPanel jPanel1;
    public JPanel jPanel2;
    public JPanel jPanel3;
    public JScrollPane jScrollPane1;
    public JScrollPane jScrollPane2;
    // End of variables declaration                   
}
