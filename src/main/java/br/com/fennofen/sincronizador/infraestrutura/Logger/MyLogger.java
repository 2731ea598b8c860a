/*
 * Static entry point for application logging and user messages. construirLogger must run first: it
 * builds a composite that writes each message to the log file and then to the given text area.
 * Several methods use that logger without a null check. The error methods pair a text message with
 * a Sentry report through MySentry, and the dialog methods show Swing message boxes through
 * MyOptionsPanel or JOptionPane.
 */
package br.com.fennofen.sincronizador.infraestrutura.Logger;

import br.com.fennofen.sincronizador.Aplicacao.UI.MyOptionsPanel;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.Sentry.MySentry;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class MyLogger extends Exception {
    /**
     * Null until construirLogger runs. adicionarLinhaVazia and the exibirMensagem methods use it
     * directly, while logarEmTela and logarEmArquivo skip the call when it is null.
     */
    public static Logger logger;
    public static JTextArea textArea;

    public static void construirLogger(JTextArea ta){
        textArea = ta;

        final Logger loggerEmTela = new LoggerEmTela().comAreaTextoLogSincronizador(textArea);

        // The file logger is added first, so each message is written to the file before it appears
        // on screen.
        logger = new LoggerComposto()
                .adicionarLogger(new LoggerEmArquivo())
                .adicionarLogger(loggerEmTela);
    }

    public static void adicionarLinhaVazia() {
        logger.adicionarLinhaVazia();
    }

    public static void exibirMensagemDetalhadaNoLog(String mensagem) {

        // Detailed messages are dropped unless detailed logging is enabled in Configuracao.
        if (!Configuracao.getInstance().isHabilitarLogDetalhado()){
            return;
        }

        logger.logarTela(mensagem);
    }

    public static void exibirMensagemNoLog(String mensagem) {
        logger.logarTela(mensagem);
    }

    public static void exibirErroCompletoNoLog(String mensagem, Throwable throwable) {
        logarEmTela(mensagem, throwable);
        enviarAoSentry(mensagem, throwable);
    }

    /**
     * The text comes from the outer throwable, but its cause, when present, is what gets formatted
     * and reported. For an outer message "falhou" wrapping a cause whose message is "timeout", the
     * log shows "falhou. Detalhes: timeout".
     */
    public static void exibirErroCompletoNoLog(Throwable throwable) {
        logarEmTela(throwable.getMessage(), throwable.getCause() == null ?  throwable : throwable.getCause() );
        enviarAoSentry(throwable.getMessage(), throwable.getCause() == null ?  throwable : throwable.getCause());
    }

    public static void exibirErroCompletoNoDialog(Throwable throwable) {
        MyOptionsPanel.exibirErroCompleto(throwable.getMessage(), throwable.getCause() == null ? throwable : throwable.getCause());
        MySentry.enviar(throwable, "");
    }

    /**
     * Wraps the cause in a new Throwable before sending it, unlike the Throwable overload, which
     * sends its argument unchanged.
     */
    public static void exibirErroCompletoNoDialog(String mensagem, Exception cause) {
        MyOptionsPanel.exibirErroCompleto(mensagem, cause);
        MySentry.enviar(new Throwable(cause), "");
    }

    public static void exibirErroCompletoNoDialog(String mensagem, Throwable throwable) {
        MyOptionsPanel.exibirErroCompleto(mensagem, throwable);
        MySentry.enviar(throwable, "");
    }

    public static void exibirMensagemSucessoNoDialog(String mensagem, String detalhes) {
        MyOptionsPanel.exibirMensagemSucesso(mensagem, detalhes);
    }

    public static void exibirMensagemSucessoNoDialog(String mensagem) {
        MyOptionsPanel.exibirMensagemSucesso(mensagem);
    }

    /**
     * The SQL text goes into the details section, after a fixed heading line and a blank line.
     */
    public static void exibirMensagemSQLSucessoNoDialog(final String mensagem, String sql) {
        MyOptionsPanel.exibirMensagemSucesso(mensagem, "O SQL executado foi:\n\n" + sql);
    }

    /**
     * With a null parent, the modal dialog is centered on the screen instead of on a window.
     */
    public static void mostrarAlerta(String alerta){
        JOptionPane.showMessageDialog(null,
                alerta,
                "Aten\u00e7\u00e3o!",
                JOptionPane.WARNING_MESSAGE);
    }

    public static void mostrarInfo(String info){
        JOptionPane.showMessageDialog(null,
                info,
                "Aten\u00e7\u00e3o!",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Returns JOptionPane.YES_OPTION or NO_OPTION, or CLOSED_OPTION if the dialog is dismissed.
     */
    public static int perguntarAoUsuario(final String pergunta){
        return JOptionPane.showConfirmDialog(null,
                pergunta,
                "Alerta!",
                JOptionPane.YES_NO_OPTION);
    }


    /**
     * Exception arguments are wrapped in a new Throwable, while the Throwable overloads send the
     * object unchanged. Java picks this overload whenever the argument's static type is Exception.
     */
    public static void enviarAoSentry(Exception ex) {
        MySentry.enviar(new Throwable(ex), "");
    }


    public static void enviarAoSentry(Throwable throwable) {
        MySentry.enviar(throwable, "");
    }

    public static void enviarAoSentry(String mensagem, Exception ex) {
        MySentry.enviar(new Throwable(ex), mensagem);
    }

    public static void enviarAoSentry(String mensagem, Throwable throwable) {
        MySentry.enviar(throwable, mensagem);
    }

    /**
     * Uses the first case that matches. With no throwable, it logs "Erro desconhecido.". A
     * non-empty message is followed by the throwable's message. Otherwise, the throwable's own
     * message is used, with its cause's message appended when there is a cause. When neither text
     * exists, nothing is logged.
     */
    private static void logarEmTela(String mensagem, Throwable throwable) {
        if (throwable == null){
            logarEmTela("Erro desconhecido.");
        }
        else if(!Utils.isEmpty(mensagem)){
            logarEmTela(String.format("%s. Detalhes: %s", mensagem, throwable.getMessage()));
        }
        else if(!Utils.isEmpty(throwable.getMessage()) && throwable.getCause() != null){
            logarEmTela(String.format("Erro %s. Causa: %s", throwable.getMessage(), throwable.getCause().getMessage()));
        }
        else if(!Utils.isEmpty(throwable.getMessage())){
            logarEmTela(String.format("Erro %s.", throwable.getMessage()));
        }
    }

    /**
     * Does nothing until construirLogger has run.
     */
    public static void logarEmTela(String mensagem) {
        if (logger != null){
            // log msgs no textArea
            logger.logarTela(mensagem);
        }
    }

    public static void logarEmArquivo(String mensagem) {
        if (logger != null){
            logger.logarArquivo(mensagem);
        }
    }
}
