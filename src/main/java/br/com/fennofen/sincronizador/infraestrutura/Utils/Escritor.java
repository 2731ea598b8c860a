/*
 * Writes a list of lines to a text file through a fluent builder. The setters choose the name,
 * directory, extension, charset, append mode and blank-line skipping. gravar then opens the file
 * in the chosen charset and writes each line followed by the platform line separator. Errors while
 * opening or writing are caught inside gravar. They are logged with a file-specific message when
 * podeExibirErroNoLog was called, and sent to Sentry otherwise. Only an exception from the final
 * close reaches the caller.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

public class Escritor {

    private String nomeArquivo;
    private String diretorio;
    /**
     * False truncates the file; true opens the FileOutputStream in append mode.
     */
    private boolean semSobrescreverConteudo = false;
    private String extensao = ".txt";
    /**
     * Starts as an empty ArrayList. comConteudo replaces it with the caller's list itself, and
     * adicionarLinha then appends to that same list.
     */
    private List<String> conteudo = new ArrayList<>();
    private String charsetDeEscrita = "UTF-8";
    private boolean ignorarLinhasVazias = false;
    private boolean exibirErroNoLog = false;

    public Escritor podeExibirErroNoLog(){
        this.exibirErroNoLog = true;
        return this;
    }

    public Escritor ignorarLinhasVazias() {
        this.ignorarLinhasVazias = true;
        return this;
    }

    public Escritor setCharsetDeEscrita(String charsetDeEscrita) {
        this.charsetDeEscrita = charsetDeEscrita;
        return this;
    }

    public Escritor comNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
        return this;
    }

    /**
     * Uses mkdir, so only the last directory level is created. A missing parent leaves the
     * directory absent, and the error surfaces later when gravar opens the file.
     */
    public Escritor noDiretorio(String diretorio) {
        File file = new File(diretorio);
        if (!file.exists()) file.mkdir();
        this.diretorio = diretorio;
        return this;
    }

    public Escritor naExtensao(String extensao) {
        // Example: "csv" becomes ".csv", while ".csv" is kept as is.
        if (!extensao.startsWith(".")) extensao = "." + extensao;
        this.extensao = extensao;
        return this;
    }

    public Escritor sobrescreverConteudo() {
        this.semSobrescreverConteudo = false;
        return this;
    }

    public Escritor semSobrescreverConteudo() {
        this.semSobrescreverConteudo = true;
        return this;
    }

    public Escritor comConteudo(List<String> conteudo) {
        this.conteudo = conteudo;
        return this;
    }

    public Escritor adicionarLinha(String linha) {
        this.conteudo.add(linha);
        return this;
    }

    public void gravar() throws Exception {
        Writer writer = null;
        BufferedWriter fout = null;
        try {
            File arquivo = obterArquivo();
            // The charset is looked up first, so an unsupported one leaves the file untouched.
            Charset charset = Charset.forName(charsetDeEscrita);
            writer = new OutputStreamWriter(new FileOutputStream(arquivo, semSobrescreverConteudo), charset);
            fout = new BufferedWriter(writer);

            for (String linha : conteudo) {
                // Only empty strings are skipped, so a line of spaces is still written. A null
                // element throws, and the error handling below catches it.
                if (ignorarLinhasVazias && linha.isEmpty()) continue;
                fout.write(linha);
                fout.newLine();
            }
        } catch (UnsupportedCharsetException uce) {
            if(this.exibirErroNoLog){
                String mensagemAux = "";
                // "ANSI" is not a Java charset name, so this case adds a hint naming charsets Java
                // does support.
                if (uce.getCharsetName().equals("ANSI")) {
                    mensagemAux = "Utilize Ascii ou Windows-1252 para converter os arquivos para o formato ANSI.";
                }
                MyLogger.exibirErroCompletoNoLog(String.format("Falha ao converter o arquivo %s%s para %s.\nA codificação de caracteres %s não é suportada. %s",nomeArquivo,extensao, charsetDeEscrita, charsetDeEscrita, mensagemAux),uce);
                return;
            }
            MyLogger.enviarAoSentry(uce);
        } catch (Throwable e) {
            if(this.exibirErroNoLog){
                MyLogger.exibirErroCompletoNoLog(String.format("Aconteceu um erro ao escrever o arquivo %s%s.",nomeArquivo,extensao),e);
                return;
            }
            MyLogger.enviarAoSentry(e);
        } finally {
            // Closing the BufferedWriter flushes the buffered lines and closes the underlying
            // stream. An exception here propagates to the caller, unlike the errors caught above.
            if (fout != null) fout.close();
        }
    }

    /**
     * A directory takes precedence. Example: directory "out", name "pedidos" and extension ".txt"
     * give out + separator + "pedidos.txt". Without a directory, the name resolves against the
     * working directory, with the extension appended unless it is empty.
     */
    private File obterArquivo() {
        if (this.diretorio != null && !this.diretorio.isEmpty()) {
            return new File(this.diretorio + File.separatorChar + this.nomeArquivo + this.extensao);
        }
        else if (this.extensao != null && !this.extensao.equals("")) {
            return new File(this.nomeArquivo + this.extensao);
        }
        else {
            return new File(this.nomeArquivo);
        }
    }

}
