/*
 * Static and instance helpers used across the application: string and array emptiness checks,
 * reading the company name from the configured token, choosing a folder, overwriting
 * config.properties, and required-field checks with a message dialog. They also filter digits,
 * detect a file's character set and build a User-Agent text. The methods share no state; those
 * needing settings read them from Configuracao.getInstance().
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Base64;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.mozilla.universalchardet.UniversalDetector;

public class Utils {
    public static boolean isEmpty(String valor) {
        return valor == null || valor.isEmpty();
    }

    // O token decodificado começa com o nome da empresa, seguido de "||"
    public static String obterNomeDaEmpresa() throws Throwable {
        // Invalid Base64 makes the decoder throw IllegalArgumentException. The bytes are turned
        // into text with the platform default charset. If "||" is absent, indexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException.
        String empresa = new String(Base64.getDecoder().decode(Configuracao.getInstance().obterToken()));
        empresa = empresa.substring(0, empresa.indexOf("||"));
        return empresa;
    }

    public String obterDiretorioDePastas() {
        JFileChooser file = new JFileChooser();
        file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        String diretorio = "";
        // Returns "" when the user cancels; any other result reads the selected folder's path.
        int i = file.showSaveDialog(null);
        if (i != JFileChooser.CANCEL_OPTION) {
            File arquivo = file.getSelectedFile();
            diretorio = arquivo.getPath();
        }
        return diretorio;
    }

    public void escreverConfig(StringBuilder linhasArquivoConfigProperties) throws IOException {
        File arquivoConfig = new File("config.properties");
        // FileWriter replaces any existing config.properties in the working directory rather than
        // appending to it.
        try (BufferedWriter escritor = new BufferedWriter(new FileWriter(arquivoConfig))) {
            escritor.write(linhasArquivoConfigProperties.toString());
        }
    }

    /**
     * Returns true or throws; it never returns false, so callers rely on the exception to stop.
     * The null or empty descricao becomes the exception message.
     */
    public boolean validaCampoObrigatorio(String descricao, String componente) throws Exception {
        boolean retorno = false;
        if (descricao != null && !descricao.equals("")) {
            retorno = true;
        } else {
            JOptionPane.showMessageDialog(null, "O campo " + componente + " Ã© obrigatÃ³rio!");
            throw new Exception(descricao);
        }
        return retorno;
    }

    public static boolean isNullOrEmpty(File[] value) {
        if (value == null)
            return true;

        return value.length == 0;
    }

    public static String removerNaoNumerais(String valor) {
        // "\\D" removes every non-digit, so "12.345-6" becomes "123456". Null input throws
        // NullPointerException.
        return valor.replaceAll("\\D", "");
    }

    public static String obterEncodeDoArquivo(File arquivo) throws IOException {
        UniversalDetector detector = null;
        FileInputStream fis = null;

        try {
            byte[] buf = new byte[4096];
            fis = new FileInputStream(arquivo);
            detector = new UniversalDetector(null);
            int nread;
            // Feeds the detector in 4096-byte chunks and stops early once it has reached a
            // decision.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            fis.close();
            detector.dataEnd();

            String encoding = detector.getDetectedCharset();
            // An undetected charset and a read error both yield "", so callers cannot tell them
            // apart.
            return encoding == null ? "" : encoding;

        } catch (IOException e) {
            MyLogger.enviarAoSentry(e);
            return "";
        } finally {
            if (detector != null) {
                detector.reset();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    public static String obterUserAgent() {
        try {
            String version = Const.versaoSincronizador;
            String os = System.getProperty("os.name");
            String osVersion = System.getProperty("os.version");
            // For example, os.name "Linux" and os.version "6.1" yield "AppName/<versão> (OS:
            // Linux; Version: 6.1)".
            return String.format("AppName/%s (OS: %s; Version: %s)", version, os, osVersion);
        } catch (Exception e) {
            return "USER_AGENT_ERRO";
        }
    }
}
