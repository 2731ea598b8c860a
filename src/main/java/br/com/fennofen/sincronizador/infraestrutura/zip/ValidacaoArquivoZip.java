/*
 * Checks that a fetched zip can be fully read before it is used: existence and size first, then
 * the entry count, then a full read of every entry with a CRC32 computed alongside. Every failure,
 * including I/O errors from ZipFile, is reported as ArquivoZipException, so callers handle a
 * single type.
 */
package br.com.fennofen.sincronizador.infraestrutura.zip;

import br.com.fennofen.sincronizador.infraestrutura.exception.ArquivoZipException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ValidacaoArquivoZip {

    private File arquivoZip;

    public ValidacaoArquivoZip setArquivoZip(File arquivoZip) {
        this.arquivoZip = arquivoZip;
        return this;
    }

    /**
     * Reads every entry to the end and checks its CRC (ZipFile does not), so altered or truncated
     * data also fails. A zip with no entries counts as empty.
     */
    public void executar() throws ArquivoZipException {
        // isFile is false both for a missing path and for a folder. A null arquivoZip puts "null"
        // in the message.
        if (arquivoZip == null || !arquivoZip.isFile() || isArquivoZipBaixadoZeroKb(arquivoZip)) {
            throw new ArquivoZipException("Arquivo ZIP vazio ou inexistente: " + arquivoZip);
        }
        try (ZipFile zip = new ZipFile(arquivoZip)) {
            if (zip.size() == 0) {
                throw new ArquivoZipException("Arquivo ZIP sem arquivos: " + arquivoZip.getName());
            }
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entradas = zip.entries();
            while (entradas.hasMoreElements()) {
                ZipEntry entrada = entradas.nextElement();
                try (CheckedInputStream in = new CheckedInputStream(zip.getInputStream(entrada), new CRC32())) {
                    while (in.read(buffer) != -1) {
                        // only reads, to check the data
                    }
                    // Directory entries hold no data, so they are not compared. The checksum is
                    // read only after the stream ends, when it covers every byte.
                    if (!entrada.isDirectory() && in.getChecksum().getValue() != entrada.getCrc()) {
                        throw new ArquivoZipException("Arquivo ZIP corrompido: " + arquivoZip.getName() + " (CRC de " + entrada.getName() + ")");
                    }
                }
            }
        } catch (IOException e) {
            throw new ArquivoZipException("Arquivo ZIP corrompido ou ilegível: " + arquivoZip.getName() + " (" + e.getMessage() + ")");
        }
    }

    /**
     * File.length gives 0 for a missing file too, so this alone does not tell an empty file from
     * an absent one.
     */
    public static boolean isArquivoZipBaixadoZeroKb(File arquivo) {
        return arquivo.length() == 0;
    }
}
