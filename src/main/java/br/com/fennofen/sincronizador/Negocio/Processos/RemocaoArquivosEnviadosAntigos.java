/*
 * Deletes files older than a configured number of days from five working folders, each with its
 * own on/off switch and day count from Configuracao. A static timestamp, shared by all instances,
 * records the last complete pass and decides whether executar does the work. Folders are handled
 * in a fixed order. An exception in one folder skips the rest and leaves the timestamp unchanged,
 * so the whole pass is retried on the next call.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Calendar;
import java.util.Date;

public class RemocaoArquivosEnviadosAntigos {

    /**
     * Null until the first complete pass, and set only after all five folders finish without an
     * exception.
     */
    public static Date dataRemocaoArquivosAntigos;

    public void executar() {
        try {
            // Skips when a pass has already run and isDataAMenorQueB does not report the stored
            // date as earlier than getNow.
            if(
                    dataRemocaoArquivosAntigos != null &&
                            !DateUtils.isDataAMenorQueB(dataRemocaoArquivosAntigos, DateUtils.getNow())
            ) {
                return;
            }

            removerArquivos(
                    Configuracao.getInstance().isHabilitadoRemocaoArqPastaBuscados(),
                    Diretorio.obterDiretorioPadraoPastaBuscados(),
                    Configuracao.getInstance().obterDiasHistoricoArquivosBuscados()
            );

            removerArquivos(
                    Configuracao.getInstance().isHabilitadoRemocaoArqPastaEnvDemander(),
                    Diretorio.obterDiretorioPadraoPastaEnviadosDemander(),
                    Configuracao.getInstance().obterDiasHistoricoArquivosEnvDemander()
            );

            removerArquivos(
                    Configuracao.getInstance().isHabilitadoRemocaoArqPastaEnvErp(),
                    Diretorio.obterDiretorioPadraoPastaEnviadosERP(),
                    Configuracao.getInstance().obterDiasHistoricoArquivosEnvERP()
            );

            removerArquivos(
                    Configuracao.getInstance().isHabilitadoRemocaoArqPastaLogs(),
                    Diretorio.obterDiretorioPadraoPastaLogs(),
                    Configuracao.getInstance().obterDiasHistoricoArquivosDeLogs()
            );

            removerArquivos(
                    Configuracao.getInstance().isHabilitadoRemocaoArqPastaZip(),
                    Diretorio.obterDiretorioPadraoPastaArquivosZip(),
                    Configuracao.getInstance().obterDiasHistoricoArquivosZip()
            );

            dataRemocaoArquivosAntigos = DateUtils.getNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removerArquivos(boolean remover, String diretorio, int dias) throws Exception {
        // Returns at once when this folder's switch is off.
        if(!remover) {
            return;
        }



        File[] arquivos = FileUtils.listFiles(diretorio);
        if(arquivos.length == 0) {
            return;
        }

        // The cutoff is now minus dias days, keeping the time of day. Example: dias 7 at 10:00
        // gives 10:00 seven days earlier, and files last modified before that are deleted; dias 0
        // removes every file not modified at this instant.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -dias);
        Date dataComparacao = calendar.getTime();
        for(File arquivo: arquivos) {
            BasicFileAttributes basicFileAttributes = Files.readAttributes(arquivo.toPath(), BasicFileAttributes.class);
            // Subfolders are walked recursively with the same cutoff, but the folders themselves
            // are never deleted.
            if(basicFileAttributes.isDirectory()) {
                removerArquivos(true, arquivo.getAbsolutePath(), dias);
            }
            else if(basicFileAttributes.lastModifiedTime().toMillis() < dataComparacao.getTime()) {
                arquivo.delete();
            }
        }
    }
}
