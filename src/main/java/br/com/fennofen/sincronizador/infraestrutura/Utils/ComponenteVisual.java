/*
 * Enables or disables an AWT component and ignores a null component, so callers need no null
 * check.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import java.awt.Component;

public class ComponenteVisual {

    public static void desabilitar(java.awt.Component componente) {
        if (componente == null) return;
        componente.setEnabled(false);
    }

    public static void habilitar(Component componente) {
        if (componente == null) return;
        componente.setEnabled(true);
    }
}
