/*
 * Shared AWT color constants, created once when the class loads and read through static fields.
 */
package br.com.fennofen.sincronizador.infraestrutura.Colors;

import java.awt.Color;

public class MColors {
    public final static Color azul_demander = Color.decode("#355c88");
    public static final Color branco = Color.WHITE;
    public static final Color cinzaBorda = new Color(0x66, 0x66, 0x66);
}
