/*
 * Modal dialog that shows help lines (TextoAjuda) in a read-only text area, one line per entry.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import br.com.fennofen.sincronizador.infraestrutura.Colors.MColors;
import br.com.fennofen.sincronizador.infraestrutura.Utils.PersonalizadorDaBarraDeTitulo;

import java.awt.Dimension;
import java.awt.Font;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TelaAjuda extends JDialog {

    /**
     * Each entry becomes exactly one line: line breaks inside it are dropped and one '\n' is
     * appended, so ["A", "\n", "B"] gives "A\n\nB\n". A null list or a null entry fails in the
     * loop.
     */
    public TelaAjuda(List<String> linhas) throws Throwable {
        initComponents();
        // The "\n" entries of TextoAjuda are blank separator lines.
        StringBuilder texto = new StringBuilder();
        for (String linha : linhas) {
            texto.append(linha.replace("\n", "")).append('\n');
        }
        atAjuda.setText(texto.toString());
        // Puts the caret back at the start so the scroll pane opens at the top of the text rather
        // than wherever setText left the caret.
        atAjuda.setCaretPosition(0);
        new PersonalizadorDaBarraDeTitulo()
                .noDialog(this)
                .comTitulo("Ajuda")
                .personalizarJDialog();
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        atAjuda = new JTextArea();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Modal, so the caller's setVisible(true) blocks until the help is closed.
        setModal(true);

        atAjuda.setEditable(false);
        atAjuda.setBackground(MColors.branco);
        atAjuda.setFont(new Font("Monospaced", Font.PLAIN, 13));
        jScrollPane1.setViewportView(atAjuda);
        // A fixed preferred size means pack gives 600x400 whatever the text length, and longer
        // text scrolls.
        jScrollPane1.setPreferredSize(new Dimension(600, 400));

        getContentPane().add(jScrollPane1);
        pack();
    }

    public JTextArea atAjuda;
    public JScrollPane jScrollPane1;
}
