/*
 * Sends every text file in the fetched-files folder through the database import and then moves it
 * into the ERP sent folder, one file after another. An exception while listing or moving stops the
 * remaining files and goes to MyLogger.enviarAoSentry. The importer catches its own errors, so a
 * file is moved even when some of its lines failed.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.Olimpio;

import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;

import java.io.File;

public class ControladorRetornoOlimpia {

    public void executar() {
        try {
            File[] arquivosNaPasta = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados(), "txt");
            // With no text files it returns before either log message is written.
            if(arquivosNaPasta.length < 1) return;
            MyLogger.exibirMensagemNoLog("Processo de inserção no banco iniciado...!");
            for(File arquivo : arquivosNaPasta){
                new Select_Insert_Update_Olimpia().setArquivoParaEnvio(arquivo).executar();
                moverArquivoParaPastaEnviadosERP(arquivo);
            }
            MyLogger.exibirMensagemNoLog("Processo de inserção no banco finalizado!");
        } catch (Exception e) {
            MyLogger.enviarAoSentry(e);
        }
    }

    private void moverArquivoParaPastaEnviadosERP(File file) throws Exception {
        // The destination keeps the source file's name under
        // Const.DIR_PASTA_ARQUIVOS_ENVIADOS_ERP.
        File fileDestino = new File(Const.DIR_PASTA_ARQUIVOS_ENVIADOS_ERP+File.separatorChar+file.getName());
        if(fileDestino.exists() == false) fileDestino.mkdirs();
        FileUtils.moverArquivo(file, fileDestino);
    }
}
