/*
 * Feeds each .txt file in the searched folder to Select_Insert_Update_OM for database insertion,
 * then moves it into a folder named after it under the ERP-sent directory. When the folder holds
 * no .txt files, nothing is logged.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.OM;

import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;

import java.io.File;

public class ControladorRetornoOM {

    /**
     * Any Throwable, Errors included, stops the remaining files and is sent to Sentry instead of
     * reaching the caller.
     */
    public void executar() {
        try {
            iniciarRetorno();
        } catch (Throwable e) {
            MyLogger.enviarAoSentry(e);
        }
    }

    private void iniciarRetorno() throws Throwable {
        File arquivosNaPasta[] = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados(), "txt");
        if(arquivosNaPasta.length < 1){
            return;
        }
        MyLogger.exibirMensagemNoLog("Processo de inserção no banco iniciado...!");
        for (File arquivo : arquivosNaPasta) {
            // Select_Insert_Update_OM catches its own Exceptions, so a file whose records fail is
            // still moved afterwards.
            new Select_Insert_Update_OM()
                    .setArquivoParaEnvio(arquivo)
                    .executar();

            moverArquivoParaPastaEnviadosERP(arquivo);
        }
        MyLogger.exibirMensagemNoLog("Processo de inserção no banco finalizado!");
    }

    private void moverArquivoParaPastaEnviadosERP(File file) throws Exception {
        File fileDestino = new File(Const.DIR_PASTA_ARQUIVOS_ENVIADOS_ERP + File.separatorChar + file.getName());

        if (!fileDestino.exists()) {
            fileDestino.mkdirs();
        }

        FileUtils.moverArquivo(file, fileDestino);

    }

}
