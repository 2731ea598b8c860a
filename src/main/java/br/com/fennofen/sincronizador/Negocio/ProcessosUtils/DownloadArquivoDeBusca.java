/*
 * Downloads one file from a URL, checks it against the ETag header when one is present, and
 * returns its final path in the fetched-files folder. The file first lands in a staging folder:
 * the converted folder when conversion is configured and the URL ends in .txt, otherwise the
 * fetched-temp folder. It moves on only after the hash check passes. Set both setters before
 * executar; on any failure the partial file is deleted and the error rethrown.
 */
package br.com.fennofen.sincronizador.Negocio.ProcessosUtils;

import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.MD5.CriadorMD5;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Escritor;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;
import br.com.fennofen.sincronizador.infraestrutura.exception.ExceptionTratada;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.List;

public class DownloadArquivoDeBusca {

    private String urlSTR;
    /**
     * Receives the file name for display before the transfer starts; it must be set, because
     * executar calls it without a null check.
     */
    private ControladorInformacaoDeProcesso controllerInformacaoDeProcesso;

    public DownloadArquivoDeBusca setControllerInformacaoDeProcesso(ControladorInformacaoDeProcesso controllerInformacaoDeProcesso) {
        this.controllerInformacaoDeProcesso = controllerInformacaoDeProcesso;
        return this;
    }

    public DownloadArquivoDeBusca setUrlSTR(String urlSTR) {
        this.urlSTR = urlSTR;
        return this;
    }

    public String executar() throws Throwable {
        FileOutputStream fos = null;
        File arquivoBaixado = null;
        ReadableByteChannel rbc = null;
        try {
            URL urlDoArquivoNoS3 = new URL(urlSTR);
            URLConnection conn = urlDoArquivoNoS3.openConnection();
            // The ETag is reduced to letters and digits, dropping its surrounding quotes, so it
            // can be compared with the computed MD5. A missing header leaves it empty and skips
            // the hash check.
            String header = conn.getHeaderField("ETag");
            String md5NoS3 = "";
            if (!Utils.isEmpty(header)) {
                md5NoS3 = header.replaceAll("[^a-zA-Z0-9]", "");
            }

            // The name is the text after the last "arquivo=" when present, otherwise after the
            // last slash. Example: "/baixar?arquivo=pedido.txt" gives "pedido.txt"; split drops
            // trailing empty parts, so "/a/b/" gives "b".
            String[] dadosArquivo = null;
            if (urlDoArquivoNoS3.getFile().contains("arquivo=")) {
                dadosArquivo = urlDoArquivoNoS3.getFile().split("arquivo=");
            } else {
                dadosArquivo = urlDoArquivoNoS3.getFile().split("/");
            }
            String nomeArquivo = dadosArquivo[dadosArquivo.length - 1];
            // Tested on the full path, including any query string.
            boolean isArquivoTxt = urlDoArquivoNoS3.getFile().endsWith(".txt");
            String caminho;
            if (Configuracao.getInstance().precisaConverterArquivoBusca() && isArquivoTxt) {
                caminho = montarCaminhoNoDiretorio(new Diretorio().obterDiretorioPadraoPastaConvertidos(), nomeArquivo);
            } else {
                caminho = montarCaminhoNoDiretorio(new Diretorio().obterDiretorioPadraoPastaBuscadosTemp(), nomeArquivo);
            }

            controllerInformacaoDeProcesso.mostrarInformacaoProcessoBusca(nomeArquivo);
            fos = new FileOutputStream(caminho);
            // Set as soon as the file is created, so a failed transfer deletes the partial file.
            arquivoBaixado = new File(caminho);
            // The content is read from the same connection that gave the ETag.
            rbc = Channels.newChannel(conn.getInputStream());
            // The count works as no limit, so the blocking stream is copied to its end.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            fos.close();
            rbc.close();
            if (!arquivoBaixado.exists()) {
                throw new Throwable(String.format("Erro ao baixar arquivo %s.\n" +
                        "Arquivo não foi encontrado ou não foi gravado na pasta '%s'. \n" +
                        "Este arquivo será recebido novamente no próximo processo de busca.", nomeArquivo, caminho));
            }

            String md5ArquivoBaixado = new CriadorMD5()
                    .setArquivo(arquivoBaixado)
                    .executar();

            // A mismatch throws, and the catch below deletes the staged file.
            if (!Utils.isEmpty(md5NoS3) && !md5NoS3.equals(md5ArquivoBaixado)) {
                throw new Throwable(
                        String.format("Erro ao baixar arquivo %s.\n" +
                                "A hash do arquivo buscado '%s' é diferente da hash do arquivo no S3 '%s'.\n" +
                                "Este arquivo será recebido novamente no próximo processo de busca.", nomeArquivo, md5ArquivoBaixado, md5NoS3));
            }

            String pathDestinoFinal = montarCaminhoNoDiretorio(Diretorio.obterDiretorioPadraoPastaBuscados(), nomeArquivo);

            File arquivoDestino = new File(pathDestinoFinal);

            FileUtils.moverArquivo(arquivoBaixado, arquivoDestino);
            // Conversion runs only after the move, on the file already in the fetched folder.
            if (Configuracao.getInstance().precisaConverterArquivoBusca() && isArquivoTxt) {
                converterArquivo(arquivoDestino);
            }
            return pathDestinoFinal;
        } catch (MalformedURLException mUrlEx) {
            if (arquivoBaixado != null && arquivoBaixado.exists()) {
                arquivoBaixado.delete();
            }
            throw new ExceptionTratada(mUrlEx.getMessage());
        } catch (Throwable throwable) {
            if (arquivoBaixado != null && arquivoBaixado.exists()) {
                // Closed first: an open file cannot be deleted on Windows.
                fos.close();
                arquivoBaixado.delete();
            }
            throw throwable;
        } finally {
            // Closing again after the catch is harmless, since closing an already closed stream
            // has no effect.
            if (fos != null) {
                fos.close();
            }
            if (rbc != null) {
                rbc.close();
            }
        }
    }

    /**
     * Rejects names that canonicalize to the base folder itself or to a path outside it. Example:
     * "../x.txt" resolves into the parent folder and "." resolves to the base, so both throw. The
     * returned path is built from the folder string as given, not the canonical one.
     */
    private static String montarCaminhoNoDiretorio(String diretorio, String nomeArquivo) throws Throwable {
        File base = new File(diretorio).getCanonicalFile();
        File destino = new File(base, nomeArquivo).getCanonicalFile();
        if (destino.equals(base) || !destino.toPath().startsWith(base.toPath())) {
            throw new Throwable(String.format("Nome de arquivo inválido '%s'.", nomeArquivo));
        }
        return diretorio + File.separatorChar + nomeArquivo;
    }

    /**
     * The lines are read before the move. The downloaded bytes stay in the converted folder as the
     * name without extension plus "_" plus the configured encoding. The lines are then rewritten
     * into the fetched folder under the name without extension, using that encoding. Example:
     * "pedido.txt" with "UTF-8" leaves "pedido_UTF-8". The name always has a dot here, since
     * conversion runs only for URLs ending in .txt.
     */
    private void converterArquivo(File arquivoOriginal) throws Exception {
        List<String> lista = new LeitorTxt().setArquivo(arquivoOriginal).executar();

        String nomeArquivoOriginal = arquivoOriginal.getName().substring(0, arquivoOriginal.getName().lastIndexOf('.'));
        String nomeArquivoConvertido = nomeArquivoOriginal + "_" + Configuracao.getInstance().obterEncodeArquivoDeBusca();

        String pathDestinoConvertido = new Diretorio().obterDiretorioPadraoPastaConvertidos() + File.separatorChar + nomeArquivoConvertido;

        File fileDestinoConvertidos = new File(pathDestinoConvertido);

        FileUtils.moverArquivo(arquivoOriginal, fileDestinoConvertidos);

        new Escritor()
                .comConteudo(lista)
                .comNomeArquivo(nomeArquivoOriginal)
                .noDiretorio(Diretorio.obterDiretorioPadraoPastaBuscados())
                .setCharsetDeEscrita(Configuracao.getInstance().obterEncodeArquivoDeBusca())
                .semSobrescreverConteudo()
                .podeExibirErroNoLog()
                .gravar();
    }
}
