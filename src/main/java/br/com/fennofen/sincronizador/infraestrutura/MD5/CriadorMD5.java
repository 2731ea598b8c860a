/*
 * Computes the MD5 hash of one file's content, streaming it in 8 KB blocks so a large file is
 * never held in memory at once; setArquivo must be called before executar.
 */
package br.com.fennofen.sincronizador.infraestrutura.MD5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class CriadorMD5 {

    private File arquivo;

    public CriadorMD5 setArquivo(File arquivo) {
        this.arquivo = arquivo;
        return this;
    }

    /** MD5 of the file content in lower-case hex (32 characters). */
    public String executar() throws IOException {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must provide MD5, so its absence is turned into an unchecked
            // failure.
            throw new IllegalStateException(e);
        }
        try (InputStream in = Files.newInputStream(arquivo.toPath())) {
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) != -1) {
                // Only lidos bytes count, because the last block usually fills just part of the
                // buffer.
                md5.update(buffer, 0, lidos);
            }
        }
        return HexFormat.of().formatHex(md5.digest());
    }
}
