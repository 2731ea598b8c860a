/*
 * Unpacks a zip file onto disk. The setters fix the archive and the destination folder, and
 * executar walks the entries in archive order, writing each one below that folder.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts every entry of arquivoZip into diretorio, keeping its folders and replacing files of the
 * same name. An entry that would land outside diretorio stops the extraction.
 */
public class DescompactadorDeArquivoZip {

    private File diretorio;
    private File arquivoZip;

    public DescompactadorDeArquivoZip setDiretorio(File diretorio) {
        this.diretorio = diretorio;
        return this;
    }

    public DescompactadorDeArquivoZip setArquivoZip(File arquivoZip) {
        this.arquivoZip = arquivoZip;
        return this;
    }

    public void executar() throws IOException {
        // The canonical form resolves symbolic links and relative parts, so the startsWith check
        // below compares against the real folder path.
        Path raiz = diretorio.getCanonicalFile().toPath();
        Files.createDirectories(raiz);
        try (ZipFile zip = new ZipFile(arquivoZip)) {
            Enumeration<? extends ZipEntry> entradas = zip.entries();
            while (entradas.hasMoreElements()) {
                ZipEntry entrada = entradas.nextElement();
                // normalize removes ".." segments. For example, an entry named ../x.txt resolves
                // to a sibling of raiz and fails startsWith.
                Path destino = raiz.resolve(entrada.getName()).normalize();
                if (!destino.startsWith(raiz)) {
                    throw new IOException("Entrada fora da pasta de destino no arquivo " + arquivoZip.getName() + ": " + entrada.getName());
                }
                if (entrada.isDirectory()) {
                    Files.createDirectories(destino);
                    continue;
                }
                // A file entry may come without an earlier directory entry for its folder, so the
                // parent is created for every file.
                Files.createDirectories(destino.getParent());
                try (InputStream in = zip.getInputStream(entrada)) {
                    // Files written before a later entry fails stay on disk.
                    Files.copy(in, destino, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
