/*
 * Processes each zip in the fetched folder in turn. An invalid zip is moved aside without
 * extraction. A valid one is extracted into the branch-files folder, and its sync file is read to
 * save the last fetch date and the update URLs, then deleted. Every other extracted .txt is moved,
 * renamed to .csv, into a subfolder named after the second dash-separated part of its name, and
 * the zip is then moved away through CriadorDaPastaArquivosZip. The fields hold per-zip state that
 * is reset at the top of each iteration.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.Delf;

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

public class ControladorIntegracaoDelf {

    private File diretorio;
    private String dataAnterior;
    private File arquivoZip;

    public void executar() throws Exception {

        try {

            File[] arquivosNaPasta = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados(), "zip");

            for (File file : arquivosNaPasta) {

                arquivoZip = file;

                // Read before extraction so the log below can show the stored date before and
                // after this zip; moverPastasFilial may save a new one in between.
                dataAnterior = Configuracao.getInstance().obterDataUltimaBuscaDemander();

                criarDiretorioPastaFilial();

                try {
                    // A zip that fails validation is moved out of the fetched folder so it is not
                    // retried, and the loop goes on with the next zip.
                    validarArquivoZip(arquivoZip);
                } catch (ArquivoZipException aze){
                    moverArquivoZip(arquivoZip);
                    continue;
                }

                new DescompactadorDeArquivoZip()
                        .setDiretorio(diretorio)
                        .setArquivoZip(arquivoZip)
                        .executar();

                moverPastasFilial();

                MyLogger.exibirMensagemNoLog("Arquivo ZIP buscado: De " + dataAnterior + " até " +
                        Configuracao.getInstance().obterDataUltimaBuscaDemander() + "!");

                moverArquivoZip(file);
            }
        } catch (Exception e) {
            MyLogger.enviarAoSentry(e);
        }
    }

    private void moverArquivoZip(File file) throws Exception {
        new CriadorDaPastaArquivosZip()
                .setArquivoZipBuscado(file)
                .criarPastaEMoverArquivoZip();
    }

    private void validarArquivoZip(File file) throws ArquivoZipException {
        new ValidacaoArquivoZip()
                .setArquivoZip(file)
                .executar();
    }

    private void criarDiretorioPastaFilial() throws Exception {

        diretorio = new File(Const.DIR_PASTA_ARQUIVOS_FILIAL);

        if (!diretorio.exists()) {
            diretorio.mkdirs();
        }
    }

    private void moverPastasFilial() throws Exception {

        File[] arquivosNaPasta = FileUtils.listFiles(Const.DIR_PASTA_ARQUIVOS_FILIAL);

        for (File file : arquivosNaPasta) {
            // The sync file is consumed and deleted, so it never becomes a branch .csv. Names that
            // end in neither suffix stay where they are.
            if (file.getName().endsWith("_dataHoraSincronizacao.txt")) {
                salvarDataHoraBusca(file);

                FileUtils.deletaArquivo(file.getAbsolutePath());

            } else if (file.getName().endsWith(".txt")){
                criarPastaFilial(file);
            }
        }
    }

    private void criarPastaFilial(File file) throws Exception {

        String nome = file.getName();

        // Example: 123-loja01-produtos.txt splits into 123, loja01 and produtos.txt, so it moves
        // to loja01/123-loja01-produtos.csv. A name without a dash is skipped and left in the
        // folder.
        String[] nomeArquivo = nome.split("-");

        if (nomeArquivo.length < 2) {
            return;
        }

        File pasta = new File(Const.DIR_PASTA_ARQUIVOS_FILIAL + File.separatorChar + nomeArquivo[1]);

        if (!pasta.exists()) {
            pasta.mkdirs();
        }

        nome = nome.replace(".txt", ".csv");

        File arqDir = new File(pasta.getAbsolutePath() + File.separatorChar + nome);

        FileUtils.moverArquivo(file, arqDir);

        MyLogger.exibirMensagemNoLog("Arquivo " + nome + " movido para " + nomeArquivo[1].toUpperCase());
    }

    private void salvarDataHoraBusca(File file) throws FileNotFoundException, IOException {

        List<String> lista = new LeitorTxt()
                .setArquivo(file)
                .executar();

        try {
            for (String linha : lista) {

                // Expected layout is
                // DADOS_SINCRONIZACAO|x|x|dataHora|urlAtualizador|urlNovaVersao. Fields 1 and 2
                // are ignored, and the two URLs are optional. A line with fewer than four fields
                // throws inside the try, so the error goes to Sentry and is not rethrown.
                if (linha.startsWith("DADOS_SINCRONIZACAO")) {

                    String[] posicao = linha.split("\\|");

                    new SalvadorDataHoraUltimaBusca()
                            .setDataHora(posicao[3])
                            .setPrecisaSalvar(true)
                            .executar();

                    if (posicao.length > 4) {
                        // Writes static fields on Const, shared with any code that reads them
                        // later.
                        Const.urlAtualizadorDeVersao = posicao[4];
                    }

                    if (posicao.length > 5) {
                        Const.urlNovaVersaoSincronizador = posicao[5];
                    }
                }
            }
        } catch (Exception e) {
            MyLogger.enviarAoSentry(e);
        }
    }
}
