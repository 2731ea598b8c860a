/*
 * Checks that CriadorMD5 gives a file's MD5 as 32 lowercase hex digits.
 */
package br.com.fennofen.sincronizador.infraestrutura.MD5;

import br.com.fennofen.sincronizador.PastaDeTrabalho;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CriadorMD5Test {

    @Test
    void md5EmHexMinusculoComZerosAEsquerda() throws Exception {
        PastaDeTrabalho.limpar();
        File arquivo = new File("md5.txt");

        Files.write(arquivo.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The known MD5 of "abc" pins the lowercase hex form.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new CriadorMD5().setArquivo(arquivo).executar());

        Files.write(arquivo.toPath(), "linha 714\n".getBytes(StandardCharsets.UTF_8));
        // This digest starts with "00", so a conversion that drops leading zeros would return 30
        // digits and fail.
        assertEquals("0042e539a2377e94ce88e692710e9b44", new CriadorMD5().setArquivo(arquivo).executar());
    }
}
