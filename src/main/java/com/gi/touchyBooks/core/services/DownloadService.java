package com.gi.touchyBooks.core.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.gi.androidutilities.connectivity.InternetConnection;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.analytics.TBCAnalyticsManager;
import com.gi.touchyBooks.core.R;
import com.gi.touchyBooks.core.download.Download;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.core.util.CryptoSharedPreferences;
import com.gi.touchyBooks.core.util.NotificationBuilder;
import com.gi.touchyBooks.phone.TouchyBooks;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Servicio para la descarga de las publicaciones
 */
public class DownloadService extends IntentService {

	private static final String LOG_PREFIX = "DownloadService";

	/** Noificacion enviada si se ha producido un error en al descarga */
	public final static String DOWNLOAD_ERROR = "Download_Error";
	/** Noificacion enviada si se ha completado una descarga */
	public final static String DOWNLOAD_FINISHED = "Download_Finished";
	/** Permiso (de firma) que debe tener quien envia DOWNLOAD_FINISHED y DOWNLOAD_ERROR */
	public final static String DOWNLOAD_PERMISSION = "com.gi.touchyBooks.phone.permission.DOWNLOAD";
	/**
	 * Noificacion enviada si se ha añadido una nueva publicación a la lista de
	 * descargas
	 */
	public final static String NEW_DOWNLOAD_ADDED = "New_Download_Added";

	public final static String DOWNLOAD_ID = "download_id";
	public final static String DOWNLOAD_URL = "downloadUrl";
	public final static String DOWNLOAD_NAME = "downloadName";
	public final static String PUBLICATION_ID = "publicationId";
	public final static String SIZE = "size";
	public static final String VERSION = "version";

	/**
	 * Listado de descargas realizadas
	 */
	private Map<Long, Download> downloadList;

	/**
	 * Indica la descarga actual
	 */
	private volatile Download actualDownload;

	/**
	 * Indica si hay conexion de datos al dispositivo
	 */
	private volatile boolean thereIsDataConnection;

	/**
	 * Servicio de deteccion de cambios de estado de conexion del dispositivo
	 */
	private NetworkStateReceiver networkStateReceiver;

	/**
	 * Detector de cambios en el PhoneState
	 */
	private CustomPhoneStateListener customPhoneStateListener;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// This is a first snapshot of connectivity. After this, NetworkStateReceiver keeps the
		// flag current.
		thereIsDataConnection = InternetConnection
				.thereIsConnection(getApplicationContext());
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		networkStateReceiver = new NetworkStateReceiver();
		// This registration must be undone in onDestroy, or the receiver leaks.
		registerReceiver(networkStateReceiver, intentFilter);

		customPhoneStateListener = new CustomPhoneStateListener();
		startListingPhoneState();
	}

	/**
	 * Método que se llamará cada vez que se haga un startSevice al servicio
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtility.i("TouchyBooksCore", LOG_PREFIX,
				"Servicio de descarga inicializado");
		// Inicio una sesion de analiticas
		TBCAnalyticsManager.sharedTBCAnalyticsManager().start(this,
				CoreConstants.STORE_ID);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// getLong returns 0 when the extra is missing, so a missing id becomes download 0.
		Long downloadId = intent.getExtras().getLong(DOWNLOAD_ID);
		String downloadUrl = intent.getExtras().getString(DOWNLOAD_URL);
		String downloadName = intent.getExtras().getString(DOWNLOAD_NAME);
		String version = intent.getExtras().getString(VERSION);

		// Envio a analiticas
		TBCAnalyticsManager.sharedTBCAnalyticsManager()
				.reportEbookDownloadStart(downloadName, downloadId);

		LogUtility.i("TouchyBooksCore", LOG_PREFIX,
				"Descargando la publicación " + downloadId);

		try {
			// The map is created lazily and may have been replaced through setDownloadList.
			// Entries persist across intents, so a repeated id resumes instead of restarting, unless
			// that download has all its bytes (the book was deleted or updated): it starts anew.
			if (downloadList == null) {
				downloadList = new HashMap<Long, Download>();
			}

			Download existingDownload = downloadList.get(downloadId);
			if (existingDownload != null && existingDownload.getDownloaded() != existingDownload.getSize()) {
				// Se resume la descarga
				// Any progress bar left from an earlier binding is dropped.
				existingDownload.setProgressBar(null);

				actualDownload = existingDownload;
				// NEW_DOWNLOAD_ADDED is broadcast before the transfer starts, so the UI lists the
				// download even if it then fails.
				notifyNewDownloadAdded();

				// With no connection, the download is marked as an error instead of being
				// attempted.
				if (thereIsDataConnection) {
					actualDownload.resume();
				} else {
					actualDownload.error();
				}
			} else {
				// Se inicializa la descarga
				actualDownload = new Download(downloadId,
						new URL(downloadUrl));
				actualDownload.setName(downloadName);
				downloadList.put(downloadId, actualDownload);
				notifyNewDownloadAdded();

				if (thereIsDataConnection) {
					actualDownload.download();
				} else {
					actualDownload.error();
				}
			}

			LogUtility.i("TouchyBooksCore", LOG_PREFIX, "Descarga detenida de "
							+ downloadId + " con estado " + actualDownload.getStatus());
			// Se muestra un mensaje en función del estado de descarga
			switch (actualDownload.getStatus()) {
			case Download.DOWNLOADING:
				LogUtility.i("TouchyBooksCore", LOG_PREFIX,"Descargando " + downloadId);
				notifyDownloadError();
				break;
			case Download.PAUSED:
				LogUtility.i("TouchyBooksCore", LOG_PREFIX,"Pausada " + downloadId);
				notifyDownloadError();
				break;
			case Download.COMPLETE:
				LogUtility.i("TouchyBooksCore", LOG_PREFIX,"Completada " + downloadId);
				// Se guarda la version de la publicacion para futuras
				// comprobaciones de actualizacion
				// Obtenemos el editor de las preferencias y añadimos la version
				SharedPreferences preferences = getSharedPreferences(
						"Publication_Version_Preferences",
						CoreConstants.SHARED_PREFERENCES_MODE);
				SharedPreferences.Editor editor = preferences.edit();
				// The key is the id as a decimal string; for example, 42 becomes "42". A null
				// version is stored as given.
				editor.putString(downloadId.toString(), version);
				editor.commit();
				notifyNewDownloadFinished();
				break;
			case Download.CANCELLED:
				LogUtility.i("TouchyBooksCore", LOG_PREFIX,
						"Cancelada " + downloadId);
				notifyDownloadError();
				break;
			case Download.ERROR:
			case Download.ENQUEUING:
				LogUtility.i("TouchyBooksCore", LOG_PREFIX,
						"Error " + downloadId);
				notifyDownloadError();
				break;
			default:
			}

			// This is cleared only after the notify calls, which read it. Clearing it keeps
			// onDestroy, the receiver and getFileDownloadProgress from acting on a finished
			// download.
			actualDownload = null;
		} catch (MalformedURLException e) {
			// Only new URL throws this exception here. In that case an error broadcast is sent and
			// the entry is not added.
			e.printStackTrace();
			Intent errorIntent = new Intent(DOWNLOAD_ERROR);
			errorIntent.putExtra(PUBLICATION_ID, downloadId);
			sendBroadcast(errorIntent);
		}

	}

	
	/**
	 * Creacion del objeto binder que se le devuelve a los clientes del servicio.
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Clase binder que instancia el servicio
	 */
	public class LocalBinder extends Binder {
		/**
		 * This returns the running service itself, so it only works for clients in the same
		 * process.
		 */
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	/**
	 * Devuelve el binder a los clientes que se conectan al servicio
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Método llamado cada vez que se destruye el servicio
	 */
	@Override
	public void onDestroy() {
		LogUtility.i("TouchyBooksCore", LOG_PREFIX,
				"Servicio de descarga de publicaciones destruido");
		if (actualDownload != null) {
			// Any in-flight download is cancelled before the receiver and listener are removed.
			actualDownload.cancel();
		}
		if (networkStateReceiver != null) {
			unregisterReceiver(networkStateReceiver);
		}
		stopListingPhoneState();
		// Cerramos la sesion de analiticas
		TBCAnalyticsManager.sharedTBCAnalyticsManager().end(this);
		super.onDestroy();
	}

	/**
	 * Notifica que se ha añadido una descarga al listado para actualizar la
	 * interfaz
	 */
	private void notifyNewDownloadAdded() {
		Intent intent = new Intent(NEW_DOWNLOAD_ADDED);
		intent.putExtra(PUBLICATION_ID, actualDownload.getId());
		intent.putExtra(SIZE, actualDownload.getSize());
		sendBroadcast(intent);
	}

	/**
	 * Notifica que se ha finalizado una descarga
	 */
	private void notifyNewDownloadFinished() {
		Intent intent = new Intent(DOWNLOAD_FINISHED);
		intent.putExtra(PUBLICATION_ID, actualDownload.getId());
		intent.putExtra(SIZE, actualDownload.getSize());
		sendBroadcast(intent);

		// Almacenamos en el listado de publicaciones descargadas el id de la
		// actual
		CryptoSharedPreferences preferencesManager = new CryptoSharedPreferences(
				this, "Shared_Preferences",
				CoreConstants.SHARED_PREFERENCES_MODE);
		// runEditor must come before putString, and commit must come after it.
		preferencesManager.runEditor();
		String idsList = preferencesManager.getString("pubs_downloaded",  "");
		// Se concatena el id separado por comas
		idsList += "," + actualDownload.getId();
		preferencesManager.putString("pubs_downloaded", idsList);
		preferencesManager.commit();

		// Muestro la notificacion
		launchNotification();
	}

	/**
	 * Notifica que se ha producido un error en la descarga
	 */
	private void notifyDownloadError() {
		Intent intent = new Intent(DOWNLOAD_ERROR);
		intent.putExtra(PUBLICATION_ID, actualDownload.getId());
		sendBroadcast(intent);
	}

	/**
	 * Lanza una notificacion al usuario de la finalizacion de la descarga
	 */
	private void launchNotification() {
		// Obtengo el administrador de notificaciones para poder lanzar
		// una notificacion
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Obtengo los resources del contexto de la aplicacion
		Resources res = getApplicationContext().getResources();
		// Construyo mi propia notificacion que se le pasara al
		// NotificationManager
		Notification notification = NotificationBuilder.BuildNotification(getApplicationContext(),
				TouchyBooks.class, R.drawable.notification_icon, res.getString(R.string.notification_pub_downloaded_ticker_text), System.currentTimeMillis(),
				actualDownload.getName(),
				res.getString(R.string.notification_pub_downloaded_content_text));

		// The download id is used as the notification id, so a later notification for the same
		// publication replaces the earlier one. Ids beyond the int range wrap.
		mNotificationManager.notify(actualDownload.getId().intValue(), notification);
	}

	/**
	 * Obtiene el progreso de descarga del archivo en función de su estado
	 */
	public int getFileDownloadProgress() {
		// This returns 0 with no current download, and also for status 3 and higher. Bound clients
		// call it from their own threads while the worker updates actualDownload.
		int progress = 0;
		Download current = actualDownload;
		if (current != null) {
			switch (current.getStatus()) {
			case Download.DOWNLOADING:
			case Download.PAUSED:
				progress = current.getProgress().intValue();
				break;
			case Download.COMPLETE:
				progress = 100;
				break;
			}
		}
		return progress;
	}

	/**
	 * Clase usada para detectar los cambios de estado de la conexion de datos
	 * del telefono
	 */
	private class CustomPhoneStateListener extends PhoneStateListener {
		@Override
		public void onDataConnectionStateChanged(int state) {
			String isData;
			switch (state) {
			case TelephonyManager.DATA_DISCONNECTED:
				isData = "Disconnected";
				break;
			case TelephonyManager.DATA_CONNECTING:
				isData = "Connecting";
				break;
			case TelephonyManager.DATA_CONNECTED:
				isData = "Connected";
				break;
			case TelephonyManager.DATA_SUSPENDED:
				isData = "Suspended";
				break;
			default:
				isData = "Unknown: " + state;
			}
			LogUtility.i("TouchyBooksCore",
					"onDataConnectionStateChanged " + isData);
			// This listener only logs state changes. Connectivity decisions come from
			// NetworkStateReceiver.
			super.onDataConnectionStateChanged(state);
		}
	}

	/**
	 * Método que marca el inicio de la escucha de los cambios de estado del
	 * telefono
	 */
	private void startListingPhoneState() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		int events = PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
		tm.listen(customPhoneStateListener, events);
	}

	/**
	 * Método que marca el fin de la escucha de los cambios de estado del
	 * telefono
	 */
	private void stopListingPhoneState() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The same listener instance must be passed with LISTEN_NONE for the registration to be
		// removed.
		tm.listen(customPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	public class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Losing the connection marks the current download as an error straight away. The flag
			// is read again by the next queued intent.
			thereIsDataConnection = InternetConnection.thereIsConnection(context);
			Download current = actualDownload;
			if(!thereIsDataConnection && current != null){
				current.error();
			}
			LogUtility.d("TouchyBooksCore",
					NetworkStateReceiver.class.getSimpleName(), "action: "
							+ intent.getAction() + " hay conexion -> "
							+ thereIsDataConnection);
			
		}
	}

	/**
	 * Establece la lista de descargas realizasas
	 * 
	 * @param downloadList
	 *            lista de descargas realizadas
	 */
	public void setDownloadList(Map<Long, Download> downloadList) {
		this.downloadList = downloadList;
	}

	/**
	 * Obtiene la lista de descargas realizadas
	 */
	public Map<Long, Download> getDownloadList() {
		return downloadList;
	}

	/**
	 * Establece la descarga actual
	 * 
	 * @param actualDownload
	 *            descarga actual
	 */
	public void setActualDownload(Download actualDownload) {
		this.actualDownload = actualDownload;
	}

	/**
	 * Obtiene la descarga actual
	 */
	public Download getActualDownload() {
		return actualDownload;
	}
}
