/*
 * Downloads the resource at a URL into a local file. Callers set the destination path and the URL
 * through the chainable setters and then call executar. executar copies the stream into the file
 * and returns that file, or null if the file is absent afterwards. Any failure propagates to the
 * caller.
 */
package br.com.fennofen.sincronizador.infraestrutura.Network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class UrlDownload {
    private String pathDestino;
    private String url;

    public UrlDownload setPathDestino(final String pathDestino) {
        this.pathDestino = pathDestino;
        return this;
    }

    public UrlDownload setUrl(final String url) {
        this.url = url;
        return this;
    }

    public File executar() throws Throwable {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try{

            URL url = new URL(this.url);
            inputStream = url.openStream();
            // FileOutputStream creates the file at pathDestino, or overwrites the file already
            // there.
            fileOutputStream = new FileOutputStream(pathDestino);

            int bytes = 0;

            // Each read call returns one byte as a value from 0 to 255, or -1 at the end of the
            // stream. Each byte is written on its own, without buffering.
            while ((bytes = inputStream.read()) != -1)
            {
                fileOutputStream.write(bytes);
            }

            inputStream.close();
            fileOutputStream.close();

            final File arquivoBaixado = new File(pathDestino);

            if (!arquivoBaixado.exists()){
                return null;
            }
            else{
                return arquivoBaixado;
            }
        }
        finally {
            // These close calls run when an exception skips the explicit close calls above.
            if (inputStream != null)
                inputStream.close();
            if (fileOutputStream != null)
                fileOutputStream.close();
        }
    }
}
