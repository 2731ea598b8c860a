/*
 * Packs a list of files into one zip archive. The three setters can be chained because each
 * returns this, and all three must be called before criar, which writes one entry per file in list
 * order.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given files, flat (by file name), into diretorioDestino/nomeNovoArquivoZip, creating the
 * destination folder when missing.
 */
public class CriadorDeArquivoZip {

    /**
     * Each file is stored under its bare name, so two files with the same name make putNextEntry
     * throw a ZipException. An empty list writes a valid zip with no entries.
     */
    private List<File> listaDeArquivosPorVendedor;
    private String diretorioDestino;
    private String nomeNovoArquivoZip;

    public CriadorDeArquivoZip setListaDeArquivosPorVendedor(List<File> listaDeArquivosPorVendedor) {
        this.listaDeArquivosPorVendedor = listaDeArquivosPorVendedor;
        return this;
    }

    public CriadorDeArquivoZip setDiretorioDestino(String diretorioDestino) {
        this.diretorioDestino = diretorioDestino;
        return this;
    }

    public CriadorDeArquivoZip setNomeNovoArquivoZip(String nomeNovoArquivoZip) {
        this.nomeNovoArquivoZip = nomeNovoArquivoZip;
        return this;
    }

    public void criar() throws IOException {
        File destino = new File(diretorioDestino);
        // The boolean result is not checked; if the folder still does not exist, the
        // FileOutputStream below throws instead.
        destino.mkdirs();
        // Closing the stream when the try ends writes the zip's central directory. An existing
        // file of that name is overwritten.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(destino, nomeNovoArquivoZip)))) {
            for (File arquivo : listaDeArquivosPorVendedor) {
                zip.putNextEntry(new ZipEntry(arquivo.getName()));
                Files.copy(arquivo.toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
