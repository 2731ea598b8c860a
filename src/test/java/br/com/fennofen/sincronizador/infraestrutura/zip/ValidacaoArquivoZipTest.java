/*
 * Before each test, zips a 200-line text file with CriadorDeArquivoZip into Filial/001/bom.zip,
 * whose folder does not exist yet. ValidacaoArquivoZip must accept that zip. It must throw
 * ArquivoZipException for a zero-byte file, a zip without entries, the zip cut in half and the zip
 * with altered compressed data.
 */
package br.com.fennofen.sincronizador.infraestrutura.zip;

import br.com.fennofen.sincronizador.Negocio.Integracao.Utils.CriadorDeArquivoZip;
import br.com.fennofen.sincronizador.PastaDeTrabalho;
import br.com.fennofen.sincronizador.infraestrutura.exception.ArquivoZipException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class ValidacaoArquivoZipTest {

    private File zipBom;

    @BeforeEach
    void criarZipBom() throws Exception {
        PastaDeTrabalho.limpar();
        File txt = new File("001-vendedor.txt");
        Files.write(txt.toPath(), "10|Cliente|São Paulo\n".repeat(200).getBytes(StandardCharsets.UTF_8));
        // the destination folder does not exist yet: CriadorDeArquivoZip creates it
        new CriadorDeArquivoZip().setListaDeArquivosPorVendedor(List.of(txt))
                .setDiretorioDestino("Filial" + File.separator + "001").setNomeNovoArquivoZip("bom.zip").criar();
        // java.io.File accepts "/" as a separator, so this names the same file that was built with
        // File.separator.
        zipBom = new File("Filial/001/bom.zip");
    }

    @Test
    void zipBomPassaEZipVazioFalha() throws Exception {
        new ValidacaoArquivoZip().setArquivoZip(zipBom).executar();

        File zeroKb = new File("zero.zip");
        zeroKb.createNewFile();
        assertTrue(ValidacaoArquivoZip.isArquivoZipBaixadoZeroKb(zeroKb));
        assertFalse(ValidacaoArquivoZip.isArquivoZipBaixadoZeroKb(zipBom));
        assertThrows(ArquivoZipException.class, () -> new ValidacaoArquivoZip().setArquivoZip(zeroKb).executar());

        File semEntradas = new File("sem-entradas.zip");
        // Closing a ZipOutputStream with no entries writes only the end record, so this file is
        // not zero bytes yet has no entries.
        new ZipOutputStream(new FileOutputStream(semEntradas)).close();
        assertThrows(ArquivoZipException.class, () -> new ValidacaoArquivoZip().setArquivoZip(semEntradas).executar());
    }

    @Test
    void zipCorrompidoFalha() throws Exception {
        byte[] bytes = Files.readAllBytes(zipBom.toPath());

        File truncado = new File("truncado.zip");
        // Keeping only the first half of the bytes cuts off the central directory stored at the
        // end of the zip.
        Files.write(truncado.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        assertThrows(ArquivoZipException.class, () -> new ValidacaoArquivoZip().setArquivoZip(truncado).executar());

        // the central directory is intact, the compressed data is not
        byte[] alterados = bytes.clone();
        // A local file header is 30 fixed bytes followed by the entry name. If the first entry is
        // named 001-vendedor.txt and has no extra field, its data starts at byte 46, so bytes 48
        // to 57 are the ones flipped.
        int inicioDosDados = 30 + "001-vendedor.txt".length();
        for (int i = inicioDosDados + 2; i < inicioDosDados + 12; i++) {
            // XOR with 0x5A changes every byte it touches.
            alterados[i] ^= 0x5A;
        }
        File dadosAlterados = new File("alterado.zip");
        Files.write(dadosAlterados.toPath(), alterados);
        assertThrows(ArquivoZipException.class, () -> new ValidacaoArquivoZip().setArquivoZip(dadosAlterados).executar());
    }
}
