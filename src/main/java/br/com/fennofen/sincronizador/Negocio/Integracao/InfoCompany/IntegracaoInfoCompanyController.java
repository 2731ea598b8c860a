/*
 * Repackages each zip in the fetched folder into one zip per branch-seller code. An invalid zip is
 * moved aside untouched. A valid zip is extracted into the fetched folder itself, and its sync
 * file's date is saved and the file deleted. The remaining .txt files are grouped by the code in
 * front of pedidos, itens or fch, each group is zipped under
 * Const.DIR_PASTA_ARQUIVOS_INFO_COMPANY, optionally in a per-branch subfolder, and its .txt files
 * are deleted. The original zip is then moved away. setOrganizarPorFilial must be called before
 * executar to take effect, and any exception other than validation ends the loop and goes to
 * Sentry.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.InfoCompany;

import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Integracao.Utils.CriadorDaPastaArquivosZip;
import br.com.fennofen.sincronizador.Negocio.Integracao.Utils.CriadorDeArquivoZip;
import br.com.fennofen.sincronizador.Negocio.Integracao.Utils.SalvadorDataHoraDoArquivoZipBuscado;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DescompactadorDeArquivoZip;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.exception.ArquivoZipException;
import br.com.fennofen.sincronizador.infraestrutura.zip.ValidacaoArquivoZip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class IntegracaoInfoCompanyController {

    private File arquivoZip;
    private boolean organizarPorFilial = false;

    public IntegracaoInfoCompanyController setOrganizarPorFilial(boolean organizarPorFilial) {
        this.organizarPorFilial = organizarPorFilial;
        return this;
    }

    public void executar() throws Exception{

        try {
            File[] arquivosNaPasta = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados(), "zip");

            for (File file : arquivosNaPasta) {

                arquivoZip = file;

                MyLogger.exibirMensagemNoLog("Iniciando processo de compactação!");

                try {
                    validarArquivoZip();
                } catch (ArquivoZipException aze) {
                    criarPastaArquivosZipEMoverArquivo();
                    continue;
                }
                descompactarArquivoZip();
                salvarDataHoraDaBusca();
                criarArquivoZipParaCadaFilialVendedor();
                criarPastaArquivosZipEMoverArquivo();
            }
        } catch (Exception e){
            MyLogger.enviarAoSentry(e);
        }

    }

    private void descompactarArquivoZip() throws Exception {

        // Extracts next to the zips, so the .txt steps below also pick up any .txt already lying
        // in that folder.
        new DescompactadorDeArquivoZip()
                .setDiretorio(new File(Diretorio.obterDiretorioPadraoPastaBuscados()))
                .setArquivoZip(arquivoZip)
                .executar();
    }

    private void validarArquivoZip() throws ArquivoZipException {
        new ValidacaoArquivoZip()
                .setArquivoZip(arquivoZip)
                .executar();
    }

    private void salvarDataHoraDaBusca() throws Exception {

        File[] arquivosNaPasta = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados());

        for (File file : arquivosNaPasta) {
            // Deleting the sync file here, before the codes are collected, keeps it out of the
            // listing that the grouping step makes afterwards.
            if(file.getName().endsWith("_dataHoraSincronizacao.txt")) {

                new SalvadorDataHoraDoArquivoZipBuscado()
                        .setArquivoComAData(file)
                        .salvarDataHora();

                FileUtils.deletaArquivo(file.getAbsolutePath());
            }
        }
    }

    private void criarArquivoZipParaCadaFilialVendedor() throws Exception {

        // A fresh instance is enough because obterCodigosDosArquivos uses no instance state, only
        // the folder contents.
        List<String> listaComCodigosVendedores = new IntegracaoInfoCompanyController()
                .obterCodigosDosArquivos();

        // The folder is listed once, before the loop. Files deleted at the end of one iteration
        // are still in this array, but each code only picks the files whose name is the code
        // followed by "pedidos", "itens" or "fch", so "12-3" does not take "12-34pedidos.txt".
        File[] arquivosNaPasta = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados(), "txt");

        for (String codigoFilialVendedor : listaComCodigosVendedores) {

            List<File> listaArquivosFilialVendedor = new ArrayList<>();

            for (File arquivoEmAnalise : arquivosNaPasta) {

                if (arquivoEmAnalise.getName().matches(Pattern.quote(codigoFilialVendedor) + "(pedidos|itens|fch).*")) {
                    listaArquivosFilialVendedor.add(arquivoEmAnalise);
                }
            }

            String pathDestino, nomeArquivoZip;

            if (organizarPorFilial) {

                // With organizarPorFilial, code 12-3 gives branch folder 12 and zip 3pdapc_
                // followed by the DateUtils timestamp. Code 45, which has no dash, keeps 45 as
                // both folder and prefix, because the replace finds no 45- to remove. Without the
                // flag, the full code 12-3 prefixes a zip placed at the top of the destination
                // folder.
                String codFilial = codigoFilialVendedor.split("-")[0];
                String nomeInicialArquivo = codigoFilialVendedor.replace(codFilial + "-", "");

                File pastaFilial = new File(Const.DIR_PASTA_ARQUIVOS_INFO_COMPANY + File.separatorChar + codFilial);

                if (!pastaFilial.exists()) {
                    pastaFilial.mkdirs();
                }

                pathDestino = pastaFilial.getAbsolutePath();

                nomeArquivoZip = String.format(
                        "%spdapc_%s.zip",
                        nomeInicialArquivo,
                        DateUtils.dateTimeNomeToString(DateUtils.getNow())
                );

            } else {
                pathDestino = Const.DIR_PASTA_ARQUIVOS_INFO_COMPANY;
                nomeArquivoZip = String.format(
                        "%spdapc_%s.zip",
                        codigoFilialVendedor,
                        DateUtils.dateTimeNomeToString(DateUtils.getNow())
                );
            }


            new CriadorDeArquivoZip()
                    .setListaDeArquivosPorVendedor(listaArquivosFilialVendedor)
                    .setDiretorioDestino(pathDestino)
                    .setNomeNovoArquivoZip(nomeArquivoZip)
                    .criar();

            MyLogger.exibirMensagemNoLog("Arquivo de vendedor " + nomeArquivoZip + " criado!");

            // The grouped .txt files are removed once zipped, so the next zip in the loop does not
            // bundle them again.
            for (File arquivo : listaArquivosFilialVendedor) {
                arquivo.delete();
            }
        }
    }

    /**
     * Takes the text before the first keyword as the code: 12-3pedidos.txt and 12-3itens.txt both
     * give 12-3. The three keywords are checked separately, codes keep the order in which they are
     * first seen, and files with none of the keywords add nothing.
     */
    private List<String> obterCodigosDosArquivos() throws Exception {

        File[] arquivosNaPasta = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados(), "txt");

        List<String> codigos = new ArrayList<>();

        for (File arquivo : arquivosNaPasta) {

            if (arquivo.getName().contains("pedidos")) {
                String[] arquivoSplit = arquivo.getName().split("pedidos");

                if (codigoNaoAdicionado(codigos, arquivoSplit[0])) {
                    codigos.add(arquivoSplit[0]);
                }
            }

            if (arquivo.getName().contains("itens")) {
                String[] arquivoSplit = arquivo.getName().split("itens");

                if (codigoNaoAdicionado(codigos, arquivoSplit[0])) {
                    codigos.add(arquivoSplit[0]);
                }
            }

            if (arquivo.getName().contains("fch")) {
                String[] arquivoSplit = arquivo.getName().split("fch");

                if (codigoNaoAdicionado(codigos, arquivoSplit[0])) {
                    codigos.add(arquivoSplit[0]);
                }
            }
        }

        return codigos;
    }

    /**
     * Linear duplicate check by equals, so each code appears only once in the list.
     */
    private boolean codigoNaoAdicionado(List<String> codigos, String codigo){

        for (String codigoNoVetor : codigos) {
            if (codigoNoVetor.equals(codigo)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Used both for zips that fail validation and for zips that were fully processed, so every zip
     * leaves the fetched folder by the same route.
     */
    private void criarPastaArquivosZipEMoverArquivo() throws Exception {
        new CriadorDaPastaArquivosZip()
                .setArquivoZipBuscado(arquivoZip)
                .criarPastaEMoverArquivoZip();
    }
}
