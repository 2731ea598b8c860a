/*
 * Shared helpers for the temp upload folder: one lists its pending files, and the other moves a
 * file into the sent folder under the same name.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;

import java.io.File;

public class ProcessosUtils {

    public static void moverArquivoEnviarTempParaEnviados(File arquivo) throws Exception {
        File fileDestino = new File(Diretorio.obterDiretorioPadraoPastaEnviadosDemander() + File.separatorChar + arquivo.getName());
        FileUtils.moverArquivo(arquivo, fileDestino);
    }

    public static File[] obterArquivosParaEnviarDaPastaTemp() throws Exception {
        // The second argument narrows the listing to "txt" files.
        return FileUtils.listFiles(new Diretorio().obterDiretorioPadraoPastaTemp(), "txt");
    }
}
