/*
 * Puts one tray icon with a "Mostrar"/"Fechar" popup into the system tray and ties it to a JFrame.
 * All state is static: the first construction creates and registers the icon, and later
 * constructions only replace the frame that the icon's action and "Mostrar" will show.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class SystemTrayMenu {
    private static SystemTray systemTray;
    private static JFrame frame;
    private static TrayIcon trayIcon;

    public SystemTrayMenu(JFrame frame) throws Exception {
        SystemTrayMenu.frame = frame;
        if(trayIcon!=null){
            return;
        }
        // The listeners read the static frame when the event fires, not when they are created, so
        // they follow any frame set by a later construction.
        trayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/Img/favicon.png")), "Sincronizador Demander", criarMenuTrayBar());

        trayIcon.setImageAutoSize(true);
        trayIcon.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SystemTrayMenu.frame.setVisible(true);
            }
        });

        // When the platform has no tray, the icon is built but never added, and no error is
        // raised. An AWTException on add is only passed to MyLogger.
        if (SystemTray.isSupported()) {
            systemTray = SystemTray.getSystemTray();
            try {
                systemTray.add(trayIcon);
            } catch (AWTException ex) {
                MyLogger.enviarAoSentry(ex);
            }
        }
    }

    public PopupMenu criarMenuTrayBar() {
        PopupMenu popupMenu = new PopupMenu("Sincronizador Demander");

        MenuItem itemMenuMostrar = new MenuItem("Mostrar");
        itemMenuMostrar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.setVisible(true);
            }
        });
        MenuItem itemMenuFechar = new MenuItem("Fechar");
        itemMenuFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ends the whole JVM with status 0, not just the window.
                System.exit(0);
            }
        });

        popupMenu.add(itemMenuMostrar);
        popupMenu.add(itemMenuFechar);
        return popupMenu;
    }
}
