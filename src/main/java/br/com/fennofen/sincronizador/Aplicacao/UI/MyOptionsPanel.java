/*
 * Shows modal message dialogs in which a short text is always visible and a longer details area
 * sits behind a checkbox. Every overload except the one-argument success message goes through
 * showDialogError. That method first writes the text and details to the log through
 * EscritorArquivoLog. It then builds the dialog, packs it and blocks until the user closes it.
 */
package br.com.fennofen.sincronizador.Aplicacao.UI;

import br.com.fennofen.sincronizador.Negocio.EscritorArquivoLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class MyOptionsPanel extends JPanel {
	
	/**
	 * Uses the exception's message as the details, so exception must be non-null because
	 * getMessage is called on it.
	 */
	public static void exibirErroCompleto(String mensagem, Exception exception) {
		showDialogError("Opsss!", mensagem, exception.getMessage(), JOptionPane.ERROR_MESSAGE);
	}
	
	public static void exibirErroCompleto(String mensagem, Throwable throwable) {
		showDialogError("Opsss!", mensagem, throwable.getMessage(), JOptionPane.ERROR_MESSAGE);
	}
	
	public static void exibirErroCompleto(String mensagem, String erro) {
		MyOptionsPanel.showDialogError("Opsss!", mensagem, erro, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Reuses the detail dialog with the information icon and the title "Sucesso!", so the success
	 * text and detail are also written to the log.
	 */
	public static void exibirMensagemSucesso(String mensagem, String detalhe ) {
		MyOptionsPanel.showDialogError("Sucesso!", mensagem, detalhe, JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Plain dialog with no details checkbox and no log entry.
	 */
	public static void exibirMensagemSucesso(String mensagem) {
		JOptionPane.showMessageDialog(null, mensagem, "Sucesso", JOptionPane.INFORMATION_MESSAGE);
	}


	/**
	 * Logs first, then builds the dialog. The anonymous AbstractAction below is Serializable and
	 * has no serialVersionUID, which is why the serial warning is suppressed here.
	 */
	@SuppressWarnings("serial")
	private static void showDialogError(String defaultMessage, String message, String details, int tipoMensagem) {
		EscritorArquivoLog.escrever(message, details);
		
		JTextArea textArea = new JTextArea();
        textArea.setBackground(Color.WHITE);
        textArea.setText(details);

		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setBackground(Color.WHITE);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        scrollPane.setPreferredSize(new Dimension(450, 250));
        scrollPane.createVerticalScrollBar();
        
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
        // The dialog is created before the label and checkbox are added to content. This works
        // because the pack calls below size the dialog from content's final children.
        final JDialog dialog = new JOptionPane(content, tipoMensagem, JOptionPane.DEFAULT_OPTION).createDialog(null, defaultMessage);
        dialog.setBackground(Color.WHITE);

        JLabel message_Label = new JLabel(message);
        message_Label.setBackground(Color.WHITE);
        message_Label.setBorder(new EmptyBorder(10, 10, 10, 10));
        message_Label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        content.add(message_Label);
        
        // Checkbox that shows or hides the details area
        JCheckBox cb = new JCheckBox(new AbstractAction() {
            {
                // Starting unselected keeps the details area out of content until the user ticks
                // the box.
                putValue(SELECTED_KEY, false);
                putValue(NAME, "Ver mais detalhes");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // JCheckBox copies its new selected state into the action's SELECTED_KEY before
                // calling actionPerformed. Ticking the box adds the scroll pane under the
                // checkbox, and unticking it removes the pane.
                if ((Boolean) getValue(SELECTED_KEY)) {
                    content.add(scrollPane);
                } else {
                    content.remove(scrollPane);
                }
                // Invalidating and packing again resizes the dialog, so it grows by the 450x250
                // details area or shrinks back without it.
                content.invalidate();
                dialog.invalidate();
                dialog.pack();
            }
        });

        content.add(cb);

        dialog.setResizable(true);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The dialog returned by createDialog is modal, so this call blocks until the user closes
        // it.
        dialog.setVisible(true);
        // The OK button only hides the dialog.
        dialog.dispose();
		
	}
	
	

}
