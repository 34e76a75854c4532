package com.gi.touchyBooks.core.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.storage.MemoryStatus;
import com.gi.androidutilitiesretro.CustomFragmentActivity;
import com.gi.touchyBooks.core.R;
import com.gi.touchyBooks.core.exception.DownloadServiceBindingException;
import com.gi.touchyBooks.core.exception.DownloadUrlException;
import com.gi.touchyBooks.core.exception.NotEnoughMemorySpaceException;
import com.gi.touchyBooks.core.services.DownloadService;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Clase de la cual deberá extender cualquier página donde se muestren las descargas.
 * 
 * OJO: Tener en cuenta que en el método onStart nos bindeamos con el Servicio.
 * Sin embargo este puede tardar en bindarse unos milisegundos, por lo que hay que
 * comprobar que se ha bindeado antes de usarlo.
 */
public abstract class DownloadManager extends CustomFragmentActivity{
	
	public static final String LOG_PREFIX = "DownloadManager";
	
	private DownloadService dService;
	private NewDownloadAddedReceiver newDownloadedAddedReceiver;
	private DownloadFinishedReceiver downloadFinishedReceiver;
	private DownloadErrorReceiver downloadErrorReceiver;
	private boolean isBind;
	private ArrancarBarraProgreso arrancar;

	private DownloadService.LocalBinder localBinder;
	private ArrayList<Download> downloadItems;
	protected HashMap <Long, Download> downloadMapItems;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.download_manager);
		
		downloadItems = new ArrayList<Download>();
		downloadMapItems = new HashMap<Long, Download>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Intent intent = new Intent(this, DownloadService.class);
		//Con BIND_AUTO_CREATE creamos el servicio si no existe.
		getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		
		// Receivers are registered here and unregistered in onPause. Unregistering a receiver that
		// is not registered throws IllegalArgumentException, so the two methods must stay paired.
		IntentFilter addedIF = new IntentFilter("New_Download_Added");
		newDownloadedAddedReceiver = new NewDownloadAddedReceiver();
		registerReceiver(newDownloadedAddedReceiver, addedIF);
		
		IntentFilter finishedIF = new IntentFilter("Download_Finished");
		downloadFinishedReceiver = new DownloadFinishedReceiver();
		registerReceiver(downloadFinishedReceiver, finishedIF, DownloadService.DOWNLOAD_PERMISSION, null);
		
		IntentFilter errorIF = new IntentFilter("Download_Error");
		downloadErrorReceiver = new DownloadErrorReceiver();
		registerReceiver(downloadErrorReceiver, errorIF, DownloadService.DOWNLOAD_PERMISSION, null);
		
		// The list is refreshed only if the service is already connected. Otherwise
		// onServiceConnected loads it.
		if (isBind &&  dService != null) {
			getDownloadListFromService();
		}
		
		// Any running progress task is cancelled first, so only one task polls the current
		// download.
		if(dService != null && dService.getActualDownload() != null){
			if (arrancar != null) {
				arrancar.cancel(true);
			}
			arrancar = new ArrancarBarraProgreso();
			arrancar.execute(dService.getActualDownload());
		}
		
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		unregisterReceiver(newDownloadedAddedReceiver);
		unregisterReceiver(downloadFinishedReceiver);
		unregisterReceiver(downloadErrorReceiver);
		if (arrancar != null) {
			arrancar.cancel(true);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
				
		// Unbinding uses the application context, the same one that onStart used to bind.
		getApplicationContext().unbindService(mConnection);
		
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// RESULT_OK is set before the default back handling finishes the activity.
			this.setResult(Activity.RESULT_OK);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	protected void getDownloadListFromService() {
		
		// Both collections are rebuilt from the service list. In downloadMapItems, a repeated id
		// keeps the last Download.
		downloadItems.clear();

		if (isBind && dService.getDownloadList() != null) {
			downloadItems.addAll(dService.getDownloadList().values());
		} else {
			downloadItems = new ArrayList<Download>();
		}
		
		downloadMapItems.clear();
		for (Download download : downloadItems) {
			downloadMapItems.put(download.getId(),download); 
			
		}
		
	}

	/**
	 * Polls without sleeping and copies the current download's progress into whichever bar is
	 * linked to it. It stops when progress exceeds 100, when the status leaves DOWNLOADING, or
	 * when the task is cancelled.
	 */
	private class ArrancarBarraProgreso extends AsyncTask<Download, Void, String> {

		@Override
		protected String doInBackground(Download... actual) {

			int progreso;
			if (actual != null && actual[0] != null) {
				// No call here blocks, so cancel(true) takes effect only through the isCancelled()
				// check.
				while (actual[0].getProgress() <= 100 && actual[0].getStatus() == Download.DOWNLOADING && !this.isCancelled()) {
					if (actual[0].getProgressBar() != null) {
						progreso = actual[0].getProgress().intValue();
						actual[0].getProgressBar().setProgress(progreso);
						
					}
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			LogUtility.d("TouchyBooksCore", LOG_PREFIX, "Terminada barra de progeso");
		}
	}
	
	/**
	 * Starts the download service after checking for more than 100 free (a strict comparison) and
	 * a non-empty URL. Each failure sets order status 7 and throws. Success sets status 8.
	 */
	public static void bindToDownloadService(Context ctx, long publicationId, String version, String downloadUrl,
											 String downloadName, TouchyBooksDatabase tbd) throws DownloadServiceBindingException,DownloadUrlException,NotEnoughMemorySpaceException{
		
		if(!(MemoryStatus.getSizeIn(MemoryStatus.getAvailableExternalMemorySize(), 1)>100L)){
			OrderQuery.updateStatus(tbd.getMDb(), publicationId, 7);
			throw new NotEnoughMemorySpaceException();
		}

		if(downloadUrl == null || downloadUrl.equals("")){
			OrderQuery.updateStatus(tbd.getMDb(), publicationId, 7);
			throw new DownloadUrlException();
		}
		Intent intent = new Intent(ctx, DownloadService.class);
		intent.putExtra("download_id", publicationId);
		intent.putExtra("downloadUrl", downloadUrl );
		intent.putExtra("downloadName", downloadName );
		intent.putExtra("version", version );
		// startService returns null when the service cannot be found.
		ComponentName test = ctx.startService(intent);
		if(test == null){
			OrderQuery.updateStatus(tbd.getMDb(), publicationId, 7);
			throw new DownloadServiceBindingException();
		}
		
		OrderQuery.updateStatus(tbd.getMDb(), publicationId, 8);
	}

	/**
	 * Callback para realizar acciones cuando una descarga termina correctamente.
	 * @param downloadId identificador de la descarga
	 */
	protected abstract void onDownloadFinished(Long downloadId);
	
	/**
	 * Callback para realizar acciones cuando una descarga termina con error.
	 * @param downloadId identificador de la descarga
	 */
	protected abstract void onDownloadError (Long downloadId);
	
	/**
	 * Callback para realizar acciones cuando la lista de descargas cambie, como por ejemplo al añadir una descarga.
	 */
	protected abstract void onDownloadsUpdated();
	
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			
			localBinder = (DownloadService.LocalBinder) service;
			dService = localBinder.getService();

			isBind = true;

			getDownloadListFromService();

			onDownloadsUpdated();
			
			// The current download's bar link is cleared so that the next onDraw of a visible bar
			// links it again.
			if(dService.getActualDownload()!=null)
				dService.getActualDownload().setProgressBar(null);

			// One progress task runs at a time. The old one is cancelled before a new one starts.
			if (arrancar != null) {
				arrancar.cancel(true);
			}
			
			arrancar = new ArrancarBarraProgreso();
			arrancar.execute(dService.getActualDownload());
			
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			if (isBind) {
				// If we have received the service, and hence registered with
				// it, then now is the time to unregister.
				unbindService(mConnection);
				isBind = false;
			}
		}
	};
	
	
	public void setLocalBinder(DownloadService.LocalBinder localBinder) {
		this.localBinder = localBinder;
	}

	public DownloadService.LocalBinder getLocalBinder() {
		return localBinder;
	}

	public void setdService(DownloadService dService) {
		this.dService = dService;
	}

	public DownloadService getdService() {
		return dService;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}
	public boolean isBind() {
		return isBind;
	}

	public void setNewDownloadedAddedReceiver(NewDownloadAddedReceiver newDownloadedAddedReceiver) {
		this.newDownloadedAddedReceiver = newDownloadedAddedReceiver;
	}

	public NewDownloadAddedReceiver getNewDownloadedAddedReceiver() {
		return newDownloadedAddedReceiver;
	}

	public void setDownloadFinishedReceiver(DownloadFinishedReceiver downloadFinishedReceiver) {
		this.downloadFinishedReceiver = downloadFinishedReceiver;
	}

	public DownloadFinishedReceiver getDownloadFinishedReceiver() {
		return downloadFinishedReceiver;
	}
	
	public void setDownloadMapItems(HashMap <Long, Download> downloadMapItems) {
		this.downloadMapItems = downloadMapItems;
	}

	public HashMap <Long, Download> getDownloadMapItems() {
		return downloadMapItems;
	}
	
	/**
	 * Al recibir un Broadcast de que una nueva descarga ha sido añadida
	 */
	public class NewDownloadAddedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (dService == null) {
				return;
			}
			downloadItems.clear();
			// Only downloadItems is refilled here. downloadMapItems keeps its earlier entries
			// until getDownloadListFromService runs.
			downloadItems.addAll(dService.getDownloadList().values());
			onDownloadsUpdated();
			
	        if(arrancar!=null){
	            arrancar.cancel(true);
	        }
	        arrancar = new ArrancarBarraProgreso();
	        arrancar.execute(dService.getActualDownload());
		}
	}
	
	/**
	 * Al recibir un Broadcast de que el servicio a finalizado una descarga
	 */
	public class DownloadFinishedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Bundle.getLong returns 0 when the "publicationId" extra is missing.
			Long publicationId = intent.getExtras().getLong("publicationId");
			LogUtility.i("TouchyBooksCore", LOG_PREFIX ,"Descarga completada de "+publicationId);
			
			getDownloadListFromService();	
			
			onDownloadFinished(publicationId);
		}
	}

	/**
	 * Al recibir un Broadcast de que ha habido un error en una descarga
	 */
	public class DownloadErrorReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			Long publicationId = intent.getExtras().getLong("publicationId");
			LogUtility.i("TouchyBooksCore", LOG_PREFIX ,"Descarga erronea de "+publicationId);
			
			getDownloadListFromService();	
			
			onDownloadError(publicationId);			
		}
	}
	
}
