/*
 * Builds small zips in the working folder, which is emptied before each test. Checks that
 * DescompactadorDeArquivoZip rebuilds their files and folders under the destination, and that it
 * throws IOException for an entry whose name leads out of the destination.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import br.com.fennofen.sincronizador.PastaDeTrabalho;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class DescompactadorDeArquivoZipTest {

    @BeforeEach
    void limpar() throws Exception {
        PastaDeTrabalho.limpar();
    }

    /**
     * Names ending in "/" become folder entries with no data. Every other entry holds "conteudo de
     * " plus its name, so each extracted file shows which entry it came from.
     */
    private static File zip(String nome, String... entradas) throws IOException {
        File arquivo = new File(nome);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(arquivo))) {
            for (String entrada : entradas) {
                zip.putNextEntry(new ZipEntry(entrada));
                if (!entrada.endsWith("/")) {
                    zip.write(("conteudo de " + entrada).getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
        return arquivo;
    }

    @Test
    void extraiArquivosEPastas() throws Exception {
        File arquivoZip = zip("buscado.zip", "_dataHoraSincronizacao.txt", "Filial/", "Filial/001/pedidos.txt");

        // The destination, which has a space in its name, does not exist yet.
        new DescompactadorDeArquivoZip().setDiretorio(new File("Zip Extraidos")).setArquivoZip(arquivoZip).executar();

        assertEquals("conteudo de _dataHoraSincronizacao.txt",
                Files.readString(new File("Zip Extraidos/_dataHoraSincronizacao.txt").toPath()));
        // The zip has an entry for "Filial/" but none for "Filial/001/", so that folder must be
        // created from the file's path.
        assertEquals("conteudo de Filial/001/pedidos.txt",
                Files.readString(new File("Zip Extraidos/Filial/001/pedidos.txt").toPath()));
    }

    @Test
    void entradaQueSaiDaPastaDeDestinoERecusada() throws Exception {
        File arquivoZip = zip("malicioso.zip", "../fora.txt");

        assertThrows(IOException.class,
                () -> new DescompactadorDeArquivoZip().setDiretorio(new File("destino")).setArquivoZip(arquivoZip).executar());
        // From "destino", "../fora.txt" would land in the working folder, where nothing may
        // appear.
        assertFalse(new File("fora.txt").exists());
    }
}
