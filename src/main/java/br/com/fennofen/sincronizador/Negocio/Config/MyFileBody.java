/*
 * Overrides writeTo to copy the file in 8 KB chunks itself, deriving each percent from bytes
 * written over the length read at the start.
 */
package br.com.fennofen.sincronizador.Negocio.Config;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.IntConsumer;

/**
 * A file part of a multipart upload that reports, while it is written, the percent sent (0..100)
 * to progresso, once per change.
 */
public class MyFileBody extends FileBody {

	private final IntConsumer progresso;

	public MyFileBody(File arquivo, IntConsumer progresso) {
		super(arquivo);
		this.progresso = progresso;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// At least 1, so an empty file never divides by zero.
		long total = Math.max(1, getFile().length());
		long escritos = 0;
		int ultimoPercentual = -1;
		try (InputStream in = Files.newInputStream(getFile().toPath())) {
			byte[] buffer = new byte[8192];
			int lidos;
			while ((lidos = in.read(buffer)) != -1) {
				out.write(buffer, 0, lidos);
				escritos += lidos;
				// Example: 4096 of 10000 bytes gives 40; the cap holds if the file grew while
				// being read.
				int percentual = (int) Math.min(100, escritos * 100 / total);
				if (percentual != ultimoPercentual) {
					ultimoPercentual = percentual;
					progresso.accept(percentual);
				}
			}
			out.flush();
		}
		// An empty file reports nothing in the loop, so 100 is sent here.
		if (ultimoPercentual != 100) {
			progresso.accept(100);
		}
	}
}
