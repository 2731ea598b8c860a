/*
 * Takes each zip waiting in the searched-files folder and moves it into a folder of its own under
 * the extraction directory, where it is validated and unpacked. It then records the
 * synchronization date and time shipped inside the zip, moves the zip aside and carries the
 * extracted text files back to the searched folder, the folder from which ControladorRetornoOM
 * reads .txt files. executar drives every step for each zip. The helpers share the fields
 * diretorio and arquivoZip, which each pass sets before validation and unpacking read them. The
 * information controller must be supplied through comGerenciadorDeInformacao before executar runs,
 * since executar calls it after the loop.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.Logica;

import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Integracao.Utils.CriadorDaPastaArquivosZip;
import br.com.fennofen.sincronizador.Negocio.ProcessosUtils.SalvadorDataHoraUltimaBusca;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DescompactadorDeArquivoZip;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;
import br.com.fennofen.sincronizador.infraestrutura.exception.ArquivoZipException;
import br.com.fennofen.sincronizador.infraestrutura.zip.ValidacaoArquivoZip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ControladorIntegracaoLogica {

    /**
     * Extraction directory handed to the unpacker; obterDiretorio sets it on every pass before
     * descompactarArquivoZip reads it.
     */
    private File diretorio;
    /**
     * Holds the folder returned by criarPastaZipExtraidos, not the original zip path; validation,
     * unpacking and the final move all use it.
     */
    private File arquivoZip;
    private ControladorInformacaoDeProcesso gerenciadorInformacao;
    /**
     * Last-search date read at the start of each pass; only the log message uses it.
     */
    private String dataAnterior;



    public ControladorIntegracaoLogica comGerenciadorDeInformacao(ControladorInformacaoDeProcesso gerenciadorInformacao) {
        this.gerenciadorInformacao = gerenciadorInformacao;
        return this;
    }

    /**
     * Any exception other than a failed validation ends the whole loop and is passed to Sentry, so
     * the remaining zips stay where they are.
     */
    public void executar() throws Exception {
        try {

            File arquivosNaPasta[] = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados(), "zip");

            for (File file : arquivosNaPasta) {
                // Zero-byte zips are deleted and skipped before any folder is created for them.
                if (file.length() == 0) {
                    file.delete();
                    continue;
                }


                dataAnterior = Configuracao.getInstance().obterDataUltimaBuscaDemander();

                MyLogger.exibirMensagemNoLog("Arquivo ZIP buscado: De " + dataAnterior + " até " + Configuracao.getInstance().obterDataUltimaBuscaDemander() + "!");

                // From here on the zip is addressed through its per-file folder.
                arquivoZip = criarPastaZipExtraidos(file);

                obterDiretorio();
                try {
                    validarArquivoZip();
                } catch (ArquivoZipException aze) {
                    // A zip that fails validation is moved away, and the later zips go on.
                    moverArquivoZip(arquivoZip);
                    continue;
                }
                descompactarArquivoZip();
                // Reads and deletes the timestamp file before the extracted text files are moved
                // on.
                obterArquivoDataHora();
                moverArquivoZip(arquivoZip);
                moverArquivosExtraidos();

            }

            // Reached only when the loop went through without an unexpected exception.
            gerenciadorInformacao.exibirMensagemZipBuscado();
        }catch (Exception e){
            MyLogger.enviarAoSentry(e);
        }


    }

    private void descompactarArquivoZip() throws IOException {
        new DescompactadorDeArquivoZip()
                .setDiretorio(diretorio )
                .setArquivoZip(arquivoZip)
                .executar();
    }

    private void validarArquivoZip() throws ArquivoZipException {
        new ValidacaoArquivoZip()
                .setArquivoZip(arquivoZip)
                .executar();
    }


    private void moverArquivoZip(File file) throws Exception {
            new CriadorDaPastaArquivosZip()
                    .setArquivoZipBuscado(file)
                    .criarPastaEMoverArquivoZip();

    }

    /**
     * Each .txt gets a destination named after it inside the searched folder; mkdirs creates that
     * path when absent before FileUtils.moverArquivo is handed it.
     */
    private void moverArquivosExtraidos() throws Exception {
        File arquivosNaPasta[] = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaZipExtraidos(), "txt");
        String nome;
        File destino;
        for (File file : arquivosNaPasta) {
            nome = file.getName();
            destino = new File(Diretorio.obterDiretorioPadraoPastaBuscados() + File.separatorChar + nome);

            if (!destino.exists()) {
                destino.mkdirs();
            }

            FileUtils.moverArquivo(file, destino);
        }
    }

    private void obterDiretorio() {

        diretorio = new File(Const.DIR_PASTA_ARQUIVOS_ZIP_EXTRAIDOS);

        if (!diretorio.exists()) {
            diretorio.mkdirs();

        }

    }

    /**
     * Every file ending in _dataHoraSincronizacao.txt is parsed for its date and then deleted.
     */
    private void obterArquivoDataHora() throws Exception {
        File arquivosNaPasta[] = FileUtils.listFiles(Const.DIR_PASTA_ARQUIVOS_ZIP_EXTRAIDOS);

        for (File file : arquivosNaPasta) {
            if (file.getName().endsWith("_dataHoraSincronizacao.txt")) {
                salvarDataHoraBusca(file);
                FileUtils.deletaArquivo(file.getAbsolutePath());
            }
        }
    }

    /**
     * Only lines starting with DADOS_SINCRONIZACAO count: field 3 is saved as the last search
     * time, and optional fields 4 and 5 overwrite the two static URLs in Const.
     */
    private void salvarDataHoraBusca(File file) throws FileNotFoundException, IOException {
        List<String> lista = new LeitorTxt()
                .setArquivo(file)
                .executar();
        try {
            for (String linha : lista) {
                if (linha.startsWith("DADOS_SINCRONIZACAO")) {
                    // split without a limit drops trailing empty fields, so
                    // DADOS_SINCRONIZACAO|a|b|c| yields four items and neither URL is set; fewer
                    // than four items throws ArrayIndexOutOfBoundsException, which the catch below
                    // sends to Sentry, ending the read of the remaining lines.
                    String posicao[] = linha.split("\\|");
                    new SalvadorDataHoraUltimaBusca()
                            .setDataHora(posicao[3])
                            .setPrecisaSalvar(true)
                            .executar();

                    if (posicao.length > 4) {
                        Const.urlAtualizadorDeVersao = posicao[4];
                    }
                     if(posicao.length > 5){
                        Const.urlNovaVersaoSincronizador = posicao[5];
                    }
                }
            }
        }catch (Exception e){
            MyLogger.enviarAoSentry(e);
        }

    }

    /**
     * Creates a folder under the extraction directory named after the zip, so pedidos.zip gives a
     * folder pedidos.zip, hands the zip and that folder to FileUtils.moverArquivo and returns the
     * folder.
     */
    public File criarPastaZipExtraidos(File zip) throws Exception {
        String nome = zip.getName();

        File pasta = new File(Const.DIR_PASTA_ARQUIVOS_ZIP_EXTRAIDOS + File.separatorChar + nome);

        if (!pasta.exists()) {
            pasta.mkdirs();
        }


        FileUtils.moverArquivo(zip, pasta);

        MyLogger.exibirMensagemNoLog(String.format("Arquivo %s movido para a pasta: %s", nome, "Zip Extraidos"));

        return pasta;
    }

}
