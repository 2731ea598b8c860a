/*
 * Downloads a URL to a destination file on a background thread. It copies the data in 1024-byte
 * chunks, and when the server reports a length it publishes the percentage to the worker's
 * progress property and to a label. If a progress bar is registered, it receives each progress
 * value. URL, destination file and label are set through chained setters before execute. After the
 * worker finishes, done runs the aoFinalizar action only if the transfer completed.
 */
package br.com.fennofen.sincronizador.infraestrutura.Workers;

import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class DownloadWorker extends SwingWorker<Void, Void>{
	
	private String urlDownload;
	private File fileDestino;
	private JLabel labelDescPercentual;
	private JProgressBar barraDeProgresso;
	private Runnable aoFinalizar;
	
	public DownloadWorker setUrlDownload(String urlDownload) {
		this.urlDownload = urlDownload;
		return this;
	}
	
	public DownloadWorker setFileDestino(File fileDestino) {
		this.fileDestino = fileDestino;
		return this;
	}
	
	public DownloadWorker setLabelDescPercentual(JLabel labelDescPercentual) {
		this.labelDescPercentual = labelDescPercentual;
		return this;
	}
	
	public DownloadWorker setAoFinalizar(Runnable aoFinalizar) {
		this.aoFinalizar = aoFinalizar;
		return this;
	}
	
	@Override
	protected void done() {
		// This runs on the event dispatch thread once doInBackground ends, whether it succeeded or
		// failed; aoFinalizar runs only when the download succeeded.
		super.done();
		
		try {
			get();
		} catch (InterruptedException | ExecutionException e) {
			// get() rethrows a background failure wrapped in ExecutionException, so returning here
			// is what skips aoFinalizar on any failed or short download.
			return;
		}
		
		if (aoFinalizar != null) {
			aoFinalizar.run();
		}
	}
	
	@Override
	protected Void doInBackground() throws Exception {
		URL url = new URL(urlDownload);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // getContentLength returns an int that is -1 when the server sends no length. It is
        // widened to long so the percentage arithmetic below cannot overflow.
        long filesize = connection.getContentLength();           
        long totalDataRead = 0;
                    
        try(BufferedInputStream in = new BufferedInputStream(connection.getInputStream())) {

            FileOutputStream fos = new FileOutputStream(fileDestino);  

            try (BufferedOutputStream bout = new BufferedOutputStream(fos, 1024)) {
                byte data[] = new byte[1024];
                int i;
                
                while ((i = in.read(data, 0, 1024)) >= 0) {
                    totalDataRead = totalDataRead + i;
                    bout.write(data, 0, i);
                                            
                    // Tamanho desconhecido (-1) ou zero: sem percentual
                    if (filesize > 0) {
                        // Multiplying before dividing keeps integer precision. For example, 512000
                        // bytes read of 1024000 gives 51200000 / 1024000 = 50.
                        long percent = (totalDataRead * 100) / filesize;
                        this.setProgress((int) percent);
                        // The label is changed on the event dispatch thread. The lambda captures
                        // this iteration's percent, so each queued update shows its own value.
                        SwingUtilities.invokeLater(() -> labelDescPercentual.setText(percent + "%"));
                    }
                }
            }
        }
        
        // A body shorter than the announced length ends without an error from the connection.
        if (filesize > 0 && totalDataRead < filesize) {
            throw new IOException("Download incompleto de " + urlDownload + ": " + totalDataRead + " de " + filesize + " bytes.");
        }
                    
		return null;
	}
	
	public DownloadWorker setBarraDeProgresso(JProgressBar barraDeProgresso) {
		this.barraDeProgresso = barraDeProgresso;
		
		 // propertyChangeListener to the worker
       addPropertyChangeListener((PropertyChangeEvent pcEvt) -> {
           // Progress events move the bar. When the state becomes DONE, get() only prints a
           // failure's stack trace, and done still decides whether aoFinalizar runs.
           if ("progress".equals(pcEvt.getPropertyName())) {
               this.barraDeProgresso.setValue((Integer) pcEvt.getNewValue());
           } else if (pcEvt.getNewValue() == StateValue.DONE) {
               try {
                   get();
               } catch (InterruptedException | ExecutionException e) {
                   e.printStackTrace();
               }
           }
       });
       
       return this;
	}
	
}
