/*
 * The main window. It only lays out its components; TelaSincronizacaoController, given this frame
 * through setTela, fills the texts and attaches every listener.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import br.com.fennofen.sincronizador.infraestrutura.Colors.MColors;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TelaDeSincronizacao extends JFrame {

    /**
     * Builds the components only, so the frame can exist before the controller that needs its
     * public fields.
     */
    public TelaDeSincronizacao() {
        initComponents();
    }

    private void initComponents() {

        // All components are created first, so the layout code below can add them in any order.
        label_fundo = new JLabel();
        lblNomeEmpresa = new JLabel();
        lblIconeAmbiente = new JLabel();
        areaTextoLogger = new JTextArea();
        label_diretorioEnviar = new JLabel();
        label_diretorioEnviadosDemander = new JLabel();
        label_diretorioBuscados = new JLabel();
        label_diretorioEnviadosAoErp = new JLabel();
        textoIntervaloEnvio = new JLabel();
        textoIntervaloBusca = new JLabel();
        jpProgressEnvio = new JProgressBar();
        jpProgressBusca = new JProgressBar();
        btnEnviar = new JButton();
        btnBuscar = new JButton();
        btnIniciarParar = new JButton();
        menuBar = new JMenuBar();
        menuButton_configuracao = new JMenu();
        menuButton_integracaoBuscaErp = new JMenu();
        menuButton_integracaoEnvioErp = new JMenu();
        menuButton_ajuda = new JMenu();

        // Closing only hides the window: with automatic mode on the program stays in the tray,
        // otherwise the controller's windowClosing ends it.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        // pack at the end sizes the frame from this preferred size, 900x604, rather than from its
        // contents.
        setPreferredSize(new Dimension(900, 604));

        // label_fundo is the base that holds every other component; the controller gives it
        // the window's size.
        label_fundo.setLayout(new BorderLayout(0, 8));
        label_fundo.setOpaque(true);
        label_fundo.setBackground(MColors.branco);
        // An empty border of 8 pixels top and bottom and 10 at the sides keeps content off the
        // window edge, and the BorderLayout adds 8 pixels between header, log and footer.
        label_fundo.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));

        lblNomeEmpresa.setFont(new Font("Microsoft Sans Serif", Font.BOLD, 16)); // NOI18N
        lblNomeEmpresa.setForeground(MColors.azul_demander);
        // The header gives the company name all the free width and keeps the environment icon at
        // the right edge.
        JPanel cabecalho = new JPanel(new BorderLayout());
        cabecalho.setOpaque(false);
        cabecalho.add(lblNomeEmpresa, BorderLayout.CENTER);
        cabecalho.add(lblIconeAmbiente, BorderLayout.EAST);

        // The log is read-only and wrapped, so long log lines break at the window's width instead
        // of needing a horizontal scroll bar.
        areaTextoLogger.setEditable(false);
        areaTextoLogger.setLineWrap(true);
        areaTextoLogger.setFont(new Font("Monospaced", Font.PLAIN, 12)); // NOI18N
        JScrollPane rolagemLogger = new JScrollPane(areaTextoLogger);
        rolagemLogger.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(MColors.azul_demander), "Log"));

        // Each folder label opens its folder when clicked; the titled border names the folder.
        JPanel diretorios = new JPanel(new GridLayout(4, 1));
        diretorios.setOpaque(false);
        // GridLayout(4, 1) gives the rows equal height, in this order: to send, sent to Demander,
        // searched, sent to the ERP.
        adicionarDiretorio(diretorios, label_diretorioEnviar, "Pasta de arquivos para enviar");
        adicionarDiretorio(diretorios, label_diretorioEnviadosDemander, "Pasta de arquivos enviados ao Demander");
        adicionarDiretorio(diretorios, label_diretorioBuscados, "Pasta de arquivos buscados");
        adicionarDiretorio(diretorios, label_diretorioEnviadosAoErp, "Pasta de arquivos enviados ao ERP");

        // The bars stay hidden until a send or search shows them.
        jpProgressEnvio.setStringPainted(true);
        jpProgressEnvio.setVisible(false);
        jpProgressBusca.setStringPainted(true);
        jpProgressBusca.setVisible(false);
        // Two rows by two columns: the envio interval text and bar, then the busca ones, with 10
        // pixels between columns and 4 between rows.
        JPanel processos = new JPanel(new GridLayout(2, 2, 10, 4));
        processos.setOpaque(false);
        processos.add(textoIntervaloEnvio);
        processos.add(jpProgressEnvio);
        processos.add(textoIntervaloBusca);
        processos.add(jpProgressBusca);

        btnEnviar.setText("Enviar");
        btnBuscar.setText("Buscar");
        btnIniciarParar.setText("Iniciar");
        // Buttons align right, with 8 pixels between them and no vertical gap.
        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        botoes.setOpaque(false);
        // Every button gets the same preferred 110x32 size and a hand cursor.
        for (JButton botao : new JButton[]{btnEnviar, btnBuscar, btnIniciarParar}) {
            botao.setCursor(new Cursor(Cursor.HAND_CURSOR));
            botao.setPreferredSize(new Dimension(110, 32));
            botoes.add(botao);
        }

        // The footer stacks folders, process rows and buttons; BorderLayout gives NORTH and SOUTH
        // their preferred heights and CENTER the rest.
        JPanel rodape = new JPanel(new BorderLayout(0, 8));
        rodape.setOpaque(false);
        rodape.add(diretorios, BorderLayout.NORTH);
        rodape.add(processos, BorderLayout.CENTER);
        rodape.add(botoes, BorderLayout.SOUTH);

        label_fundo.add(cabecalho, BorderLayout.NORTH);
        // The log scroll pane goes in CENTER, so it takes all the height left after the header and
        // footer keep their preferred heights.
        label_fundo.add(rolagemLogger, BorderLayout.CENTER);
        label_fundo.add(rodape, BorderLayout.SOUTH);
        // label_fundo is the only component in the content pane, whose default BorderLayout puts
        // it in CENTER.
        getContentPane().add(label_fundo);

        // The menus have no items: the controller opens each screen when its menu is clicked.
        menuBar.setBackground(MColors.branco);
        menuBar.setBorderPainted(false);
        menuButton_configuracao.setText("Configuração");
        menuButton_integracaoBuscaErp.setText("Integração busca ERP");
        menuButton_integracaoEnvioErp.setText("Integração envio ERP");
        menuButton_ajuda.setText("Ajuda");
        // Menus are added in this order and share the hand cursor the buttons use.
        for (JMenu menu : new JMenu[]{menuButton_configuracao, menuButton_integracaoBuscaErp, menuButton_integracaoEnvioErp, menuButton_ajuda}) {
            menu.setCursor(new Cursor(Cursor.HAND_CURSOR));
            menuBar.add(menu);
        }
        setJMenuBar(menuBar);

        // pack runs after setJMenuBar, so the menu bar is included in the sizing.
        pack();
    }

    /**
     * Gives a folder label its grey titled border, hand cursor and tooltip, then adds it as the
     * next grid row; the label's text is not set here.
     */
    private void adicionarDiretorio(JPanel painel, JLabel label, String titulo) {
        label.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(MColors.cinzaBorda), titulo));
        label.setCursor(new Cursor(Cursor.HAND_CURSOR));
        label.setToolTipText("Clique para abrir a pasta");
        painel.add(label);
    }

    /**
     * These are public fields: the controller works on these components directly.
     */
    public JTextArea areaTextoLogger;
    public JButton btnBuscar;
    public JButton btnEnviar;
    public JButton btnIniciarParar;
    public JProgressBar jpProgressBusca;
    public JProgressBar jpProgressEnvio;
    public JLabel label_diretorioBuscados;
    public JLabel label_diretorioEnviadosAoErp;
    public JLabel label_diretorioEnviadosDemander;
    public JLabel label_diretorioEnviar;
    public JLabel label_fundo;
    public JLabel lblIconeAmbiente;
    public JLabel lblNomeEmpresa;
    public JMenuBar menuBar;
    public JMenu menuButton_ajuda;
    public JMenu menuButton_configuracao;
    public JMenu menuButton_integracaoBuscaErp;
    public JMenu menuButton_integracaoEnvioErp;
    public JLabel textoIntervaloBusca;
    public JLabel textoIntervaloEnvio;
}
