/*
 * Static helpers over java.io.File and java.nio.file. They move a file with replacement; list a
 * folder's files by extension, exact name or name without extension; strip an extension; take the
 * last URL segment; and delete a file while reporting success as a boolean. The listing methods
 * return whatever File.listFiles returns, so a missing or unreadable folder gives null rather than
 * an empty array.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    public static void moverArquivo(File arquivo, File destino) throws Exception {
        Path sourcePath = Paths.get(arquivo.getAbsolutePath());
        Path destinationPath = Paths.get(destino.getAbsolutePath());
        // An existing file at the destination is overwritten instead of causing a failure.
        Files.move(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
    }

    public static File[] listFiles(String pasta) throws Exception {
        File p = new File(pasta);
        return p.listFiles();
    }

    public static File[] listFiles(String pasta,String extensao) throws Exception {
        File p = new File(pasta);
        // Case-insensitive suffix match with no dot required. Example: extensao "txt" matches
        // "relatorio.TXT" and also "arquivotxt".
        return p.listFiles((directory, fileName) -> fileName.toUpperCase().endsWith(extensao.toUpperCase()));
    }

    public static File[] obterArquivo(String pasta,String nomeComExtensao) throws Exception {
        File p = new File(pasta);
        return p.listFiles((directory, fileName) -> fileName.equals(nomeComExtensao));
    }

    public static File[] listarArquivosPorNome(String nome, String pasta) throws Exception {
        File p = new File(pasta);
        return p.listFiles((directory, fileName) -> removerExtensao(fileName).toUpperCase().equals(nome.toUpperCase()));
    }

    public static String removerExtensao(String fileName) {
       // Only the last dot counts. Example: "a.b.csv" becomes "a.b", and a name with no dot is
       // returned whole.
       int indicePonto = fileName.lastIndexOf(".");
       if (indicePonto < 0) return fileName;
       return fileName.substring(0,indicePonto);
    }

    public static String obtemNomeArquivoDaUrl(String url) {
        // split drops trailing empty strings, so "a/b/arquivo.zip" gives "arquivo.zip" and "a/b/"
        // gives "b".
        String[] split = url.split("/");
        return split[split.length - 1];
    }

    public static boolean deletaArquivo(String caminho) {
        try {
            File file = new File(caminho);
            boolean conseguiuDeletar = false;
            // False both when the file does not exist and when the deletion fails.
            if (file.exists()) conseguiuDeletar = file.delete();
            return conseguiuDeletar;
        }
        catch (Exception ignore) {
            return false;
        }
    }

    public static boolean deletaArquivo(File arquivo) {
        try {
            boolean conseguiuDeletar = false;
            if (arquivo.exists()) conseguiuDeletar = arquivo.delete();
            return conseguiuDeletar;
        }
        catch (Exception ignore) {
            return false;
        }
    }
}
