/*
 * Downloads one HTTP resource into a file named after the download id plus ".zip" under the
 * publication download path, resuming from the byte count already held in downloaded by sending a
 * Range header. download() runs on whatever thread calls it and copies the response body into a
 * RandomAccessFile at that offset. The copy loop checks the volatile status on every pass, so
 * pause(), cancel() or error() called from another thread stop it at the next chunk. resume() sets
 * the status back to DOWNLOADING and calls download() again on the caller's thread. Progress is
 * derived from downloaded and size, and stateChanged() only writes a log line.
 */
package com.gi.touchyBooks.core.download;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.storage.MemoryStatus;
import com.gi.touchyBooks.core.TouchyBooksCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Clase que se encarga de descargar un fichero via HTTP de forma recuperable.
 */
public class Download{
	
	/**
	 * Tamaño máximo del buffer de descarga
	 */
	private static final int MAX_BUFFER_SIZE = 23 * 1024;
	
	/**
	 * Timeouts are in milliseconds.
	 */
	private static final int CONNECT_TIME_OUT = 8 * 1000; // 8 segundos
	private static final int READ_TIME_OUT = 3 * 1000; // 3 segundos
	
	/**
	 * Status codes double as indexes into visualStatus, so their values must stay 0 to 5 in the
	 * same order as that array.
	 */
	public static final int DOWNLOADING = 0;
	public static final int PAUSED = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;
	public static final int ENQUEUING = 5;
	private Long id;

	private String name; // nombre a mostrar en las vistas de descarga
	private URL url;
	/**
	 * Stays -1 until the first response sets it; getProgress() divides by it.
	 */
	private int size;
	private int downloaded;
	/**
	 * Volatile because pause() or cancel() may be called from another thread while the copy loop
	 * reads this field.
	 */
	private volatile int status;
	/**
	 * Attached by DownloadProgessBar.onDraw and cleared by the adapter and the manager; this class
	 * only stores it for the progress poller.
	 */
	private DownloadProgessBar progressBar;
	
	private static final String[] visualStatus = {"DOWNLOADING", "PAUSED", "COMPLETE", "CANCELLED", "ERROR", "ENQUEUING"};
	private static final String LOG_PREFIX = "Download";

	public Download(Long id, URL url){	
		this.setId(id);
		this.setUrl(url);
		this.size = -1;
		this.downloaded = 0;
		this.status = Download.DOWNLOADING;
	}

	public void download() {

		InputStream input = null;
		RandomAccessFile output = null;

		try {
			HttpURLConnection connection = null;

			connection = (HttpURLConnection) this.url.openConnection();
			connection.setConnectTimeout(Download.CONNECT_TIME_OUT);
			connection.setReadTimeout(Download.READ_TIME_OUT);
			// Asks for the bytes from the current offset onward, e.g. downloaded = 5000 sends
			// "bytes=5000-".
			connection.setRequestProperty("Range", "bytes=" + this.downloaded + "-");
			connection.connect();
			
			// A non-2xx response sets ERROR; the method carries on, but the copy loop below does
			// not run because status is no longer DOWNLOADING.
			if (connection.getResponseCode() / 100 != 2) {
				this.error();
			}
			// A 200 instead of 206 means the server ignored the Range header and is sending the
			// whole body, so writing restarts at offset zero.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				this.downloaded = 0;
			}
			
			// Is -1 when the server sends no length, and for a 206 it is only the remaining range,
			// which is why size is taken from it only while size is still -1.
			int contentLength = connection.getContentLength();
			
			if(this.checkLenghtAndAvailableSpace(contentLength)){
				error();
			}
			
			if (this.size == -1) {
				this.size = contentLength;
				stateChanged();
			}

			input = connection.getInputStream();

			File f2 = new File(TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH);
			if (!f2.exists()) {
				f2.mkdirs();
			}

			// Mode "rw" creates the file if missing and keeps existing bytes, which is what allows
			// a partial file to be resumed.
			output = new RandomAccessFile(TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH + id + ".zip", "rw");

			/* Si el downloaded es 0 hay 2 posibilidades:
			 * 
			 * 1.- Descarga iniciada
			 * 
			 * 2.- No hay descargas pendientes pero existe el fichero y el tamanyo es correcto.
			 * Por tanto actualizamos el downloaded y no resanuda.
			 */
			if(this.downloaded == 0){
                // An existing file whose length equals size counts as already complete, e.g. size
                // 40000 and file length 40000 sets downloaded to 40000, so the loop breaks at once
                // and the download is marked COMPLETE.
                try{
                    int fileLenght = (int) output.length();
                    if(fileLenght == this.size){
                        downloaded = fileLenght;
                    }
                }catch(IOException e){
					this.downloaded = 0;
				}
            }
			
			
			// Positions the write pointer so resumed bytes follow those already on disk.
			output.seek(this.downloaded);
			
			LogUtility.i("TouchyBooksCore", LOG_PREFIX ,"La descarga dara comienzo en el punto -> " + this.getProgress().toString() + "("+downloaded+")");

			byte buffer[];

			// The buffer is capped at 23 KB (23552 bytes) and is smaller when fewer bytes remain.
			if (this.size - this.downloaded > Download.MAX_BUFFER_SIZE) {
				buffer = new byte[Download.MAX_BUFFER_SIZE];
			} else {
				buffer = new byte[this.size - this.downloaded];
			}
			
			int read;
			Long inicio = System.currentTimeMillis();
			
			
			LogUtility.i("TouchyBooksCore", LOG_PREFIX ,"Comezando bucle de descarga");			
			while (this.status == Download.DOWNLOADING) {

				// On the last chunk the buffer is shrunk to exactly the remaining bytes so no read
				// goes past size, e.g. size 50000 and downloaded 46000 gives a 4000-byte buffer;
				// when nothing remains the loop ends.
				if (this.size - this.downloaded <= Download.MAX_BUFFER_SIZE) {
					if(this.size - this.downloaded == 0){
						break;
					}else{
						buffer = new byte[this.size - this.downloaded];
					}
				}

				// May return fewer bytes than the buffer holds; -1 means the stream ended.
				read = input.read(buffer);
				if (read == -1)
					break;

				
				output.write(buffer, 0, read);
				this.downloaded += read;
				LogUtility.d("TouchyBooksCore", LOG_PREFIX, "descargando => fichero: " + (id != null?id:"") + "," + this.downloaded + " bytes");

			}
			
			LogUtility.i("TouchyBooksCore", LOG_PREFIX ,"Duración de la descarga: " + (System.currentTimeMillis() - inicio));
			

			// Only a loop that ended while still DOWNLOADING marks completion; setLength drops any
			// leftover bytes past downloaded from an older, longer file.
			if(this.status == DOWNLOADING) {
				LogUtility.d("TouchyBooksCore", LOG_PREFIX, "Descarga finalizada");
				output.setLength(this.downloaded);
				this.status = Download.COMPLETE;
				stateChanged();
			}
		} catch (Exception e) {
			this.error();
		} finally {
			// Failures while closing are ignored so that closing one stream does not prevent
			// closing the other.
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Controla:
	 * 
	 * - Que la pubDownload incluya un tamaño y que sea positivo
	 * - Que halla suficiente espacio disponible
	 * 
	 * @param contentLength tamaño del contenido a descargar
	 * @return true si hay error
	 */
	private boolean checkLenghtAndAvailableSpace(int contentLength){
		// Stays true unless the length is at least 1 and MemoryStatus.getSizeIn of the available
		// external memory, with argument 1, returns at least 100.
		boolean error = true;
		
		if(contentLength>=1){
			 if(MemoryStatus.getSizeIn(MemoryStatus.getAvailableExternalMemorySize(), 1)>=100L ){
				 error = false;
			 }
		}
		
		return error;
	}

	/**
	 * Indexes visualStatus by status, so a status outside 0 to 5 set through setStatus would throw
	 * here.
	 */
	private void stateChanged(){
		LogUtility.i("TouchyBooksCore", LOG_PREFIX, "El estado de la descarga " + this.id + " al " + this.getProgress().toString() + "("+downloaded+")" +" fue modificado a " + Download.visualStatus[status]);
	}
	
	/**
	 * Percentage as a Float, e.g. 5000 of 20000 bytes gives 25.0; while size is still -1 the
	 * result is negative.
	 */
	public Float getProgress(){
		return ((float) this.downloaded / this.size) * 100;
	}

	public void pause() {
		this.status = Download.PAUSED;
		stateChanged();
	}
	
	/**
	 * Runs the whole download synchronously on the calling thread.
	 */
	public void resume() {
		this.status = Download.DOWNLOADING;
		stateChanged();
		download();
	}

	/**
	 * Only changes the status; the copy loop exits at its next check and the partial file is left
	 * on disk.
	 */
	public void cancel(){
		this.status = Download.CANCELLED;
		stateChanged();
		
	}
	
	public void error() {
		this.status = Download.ERROR;
		stateChanged();
	}


	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return this.id;
	}

	public synchronized void setProgressBar(DownloadProgessBar progressBar) {
		this.progressBar = progressBar;
	}

	public DownloadProgessBar getProgressBar() {
		return progressBar;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}


}
