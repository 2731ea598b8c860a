/*
 * Sets up a Swing JFrame or JDialog with the application's standard look: fixed size, icon from
 * /Img/favicon.png, centred on the screen, black foreground, and a title extended with version and
 * configuration details. Callers chain noFrame or noDialog and comTitulo, then call the matching
 * personalizar method. The window should already have its final size, since centring reads getSize
 * at that moment.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class PersonalizadorDaBarraDeTitulo {
    private JFrame frame;
    private String titulo;
    private JDialog dialog;
    /**
     * The screen size is read once, when the object is built, so this instance does not see a
     * later resolution change.
     */
    private Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();


    public PersonalizadorDaBarraDeTitulo noFrame(JFrame frame) {
        this.frame = frame;
        return this;
    }

    public PersonalizadorDaBarraDeTitulo noDialog(JDialog dialog) {
        this.dialog = dialog;
        return this;
    }

    public PersonalizadorDaBarraDeTitulo comTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public void personalizarJFrame() {
        this.frame.setResizable(false);
        this.frame.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/Img/favicon.png")));
        // Centres the window by subtracting half its size from half the screen: a 1920x1080 screen
        // and an 800x600 frame give location (560, 240).
        this.frame.setLocation(dimension.width / 2 - this.frame.getSize().width / 2, dimension.height / 2 - this.frame.getSize().height / 2);
        this.frame.setTitle(this.titulo + getTituloAuxiliarTelaPrincipal());
        this.frame.setForeground(Color.BLACK);
    }

    public void personalizarJDialog() {
        this.dialog.setResizable(false);
        this.dialog.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/Img/favicon.png")));
        this.dialog.setLocation(dimension.width / 2 - this.dialog.getSize().width / 2, dimension.height / 2 - this.dialog.getSize().height / 2);
        this.dialog.setTitle(this.titulo + getTituloAuxiliarTelaPrincipal());
        this.dialog.setForeground(Color.BLACK);
    }

    /**
     * Builds the suffix " - <versão> - <ambiente>". It appends " - Retorno ao banco: ..." and " -
     * Layout de integração: ..." only when the configuration returns a non-null description for
     * each.
     */
    private String getTituloAuxiliarTelaPrincipal() {
        String tituloAuxiliar = " - ";

        tituloAuxiliar += Const.versaoSincronizador;
        tituloAuxiliar += " - ";

        tituloAuxiliar += Configuracao.getInstance().obterDescricaoAmbienteDeTrabalho();
        if (Configuracao.getInstance().obterDescricaoTipoRetornoDeDados() != null) {
            tituloAuxiliar += " - ";
            tituloAuxiliar += "Retorno ao banco: " + Configuracao.getInstance().obterDescricaoTipoRetornoDeDados();
        }

        if (Configuracao.getInstance().obterDescricaoTipoLayoutIntegracao() != null) {
            tituloAuxiliar += " - ";
            tituloAuxiliar += "Layout de integração: " + Configuracao.getInstance().obterDescricaoTipoLayoutIntegracao();
        }

        return tituloAuxiliar;
    }
}
