package com.gi.touchyBooks.core.services;

import android.app.IntentService;
import android.content.Intent;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.storage.FilesManagement;
import com.gi.androidutilities.util.storage.MonitorExternalStorage;
import com.gi.touchyBooks.core.util.StoreHandleExternalStorageState;
import com.gi.touchyBooks.ws.util.ServerSettings;

import java.io.File;
import java.io.IOException;

/**
 * Servicio para descarga las carátulas de las publicaciones
 */
public class DownloadCoverService extends IntentService {

	private static final String LOG_PREFIX = "DownloadCoverService";

	public static final int COVER_LOCATION_EXTERNAL = 0;
	public static final int COVER_LOCATION_INTERNAL = 1;

	public static final String COVER_DOWNLOADED = "Cover_Downloaded";
	public static final String COVER_NOT_DOWNLOADED = "Cover_Not_Downloaded";

	public static final String COVER_ID = "coverId";
	public static final String COVER_PATH = "coverPath";
	public static final String COVER_NAME = "coverName";
	public static final String COVER_EXTENSION = "coverExtension";
	public static final String COVER_URL = "coverUrl";
	public static final String COVER_LOCATION = "coverLocation";

	private long coverId;
	private String path;
	private String coverName;
	private String coverExt;

	/**
	 * Acción del broadcast que se envía cuando la carátula se ha descargado
	 */
	private String downloadedBroadcast;
	/**
	 * Acción del broadcast que se envía cuando la carátula no se ha podido
	 * descargar
	 */
	private String notDownloadedBroadcast;

	private StoreHandleExternalStorageState storeHandleExternalStorageState;

	/**
	 * Objeto usado para monitorizar la mediaCard del terminal
	 */
	private MonitorExternalStorage monitorExternalStorage;

	public DownloadCoverService() {
		super(LOG_PREFIX);
	}

	/**
	 * Método que se llamará cada vez que se haga un startSevice al servicio
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtility.i("TouchyBooksCore", LOG_PREFIX,
				"Servicio de descarga de covers inicializado");

		// onStartCommand runs on every startService. This guard ensures only one storage watcher
		// is registered per service instance. A state object set through the setter beforehand is
		// kept rather than replaced.
		if (monitorExternalStorage == null) {
			// Creamos una instancia de la clase para monitorizar el estado de
			// la tarjeta externa del dispositivo
			if (storeHandleExternalStorageState == null) {
				storeHandleExternalStorageState = new StoreHandleExternalStorageState();
			}
			monitorExternalStorage = new MonitorExternalStorage(this,
					storeHandleExternalStorageState);
			monitorExternalStorage.startWatchingExternalStorage();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtility.i("TouchyBooksCore", LOG_PREFIX,
				"Servicio de descarga - Nuevo intent recibido");

		int coverLocation = COVER_LOCATION_EXTERNAL;

		downloadedBroadcast = intent.getExtras()
				.getString(COVER_DOWNLOADED);
		notDownloadedBroadcast = intent.getExtras().getString(
				COVER_NOT_DOWNLOADED);
		coverId = intent.getExtras().getLong(COVER_ID);
		path = intent.getExtras().getString(COVER_PATH);
		coverName = intent.getExtras().getString(COVER_NAME);
		coverExt = intent.getExtras().getString(COVER_EXTENSION);
		String coverUrl = ServerSettings.getFilesBaseUrl()
				+ intent.getExtras().getString(COVER_URL);
		// Obtenemos la url correcta sustituyendo la extensión y cogiendo la del
		// archivo que nos interese
		String lastPartCoverUrl = coverUrl.substring(0,
				coverUrl.lastIndexOf('.'));
		coverUrl = lastPartCoverUrl + coverExt;

		// The name is checked before any download starts, so a path climbing out with ".." is
		// rejected and reported as not downloaded. The check always uses the cache directory as
		// its base.
		if (!staysInsideBase(path, coverName + coverExt)) {
			LogUtility.i("TouchyBooksCore", LOG_PREFIX,
					"Ruta de la caratula " + coverId + " no valida");
			notifyCoverNotDownloaded();
			return;
		}

		File coverFile = null;
		// This state object is set in onStartCommand, which runs before this method handles the
		// intent.
		if (storeHandleExternalStorageState.ismExternalStorageAvailable()
				&& storeHandleExternalStorageState.ismExternalStorageWriteable()) {
			// La sdCard está disponible y es escribible
			LogUtility.i("TouchyBooksCore", LOG_PREFIX,
					"Descargando la caratula " + coverId + " a la sdcard");
			coverLocation = COVER_LOCATION_EXTERNAL;
			coverFile = FilesManagement.downloadFileInExternalStorage(coverUrl,
					path, coverName + coverExt);
		} else {
			LogUtility.i("TouchyBooksCore", LOG_PREFIX,
					"Descargando la caratula " + coverId + " a la cache");
			coverLocation = COVER_LOCATION_INTERNAL;
			coverFile = FilesManagement.downloadFileInCacheDir(this, coverUrl,
					path, coverName + coverExt);
		}

		// A null result and a file that does not exist are both treated as a failure.
		if ((coverFile != null) && (coverFile.exists())) {
			notifyCoverDownloaded(coverLocation);
		} else {
			notifyCoverNotDownloaded();
		}
	}

	/**
	 * Comprueba que la ruta relativa y el nombre de fichero no salen de la
	 * carpeta base en la que se almacenan
	 */
	private boolean staysInsideBase(String relativePath, String fileName) {
		// Canonical paths resolve ".." and links before comparing. A null relativePath means the
		// base itself. Any IOException counts as outside.
		try {
			File base = getCacheDir().getCanonicalFile();
			File folder = relativePath != null ? new File(base, relativePath)
					: base;
			File target = new File(folder, fileName).getCanonicalFile();
			// The separator is appended so that "/cacheX/f" does not match the base "/cache". It
			// also means the base directory itself is rejected as a target.
			return target.getPath().startsWith(
					base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Método llamado cada vez que se destruye el servicio
	 */
	@Override
	public void onDestroy() {
		LogUtility.i("TouchyBooksCore", LOG_PREFIX,
				"Servicio de descarga de covers destruido");
		monitorExternalStorage.stopWatchingExternalStorage();
		super.onDestroy();
	}

	/**
	 * Notifica la carátula de la publicación descargada
	 */
	private void notifyCoverDownloaded(int coverLocation) {
		LogUtility.i("TouchyBooksCore", LOG_PREFIX,
				"Notificando caratula " + coverId + "descargada correctamente");
		// If the intent carried no custom action, the default action name is used.
		Intent intent = new Intent(downloadedBroadcast != null ? downloadedBroadcast
				: COVER_DOWNLOADED);
		intent.putExtra(COVER_ID, coverId);
		intent.putExtra(COVER_PATH, path);
		intent.putExtra(COVER_NAME, coverName);
		intent.putExtra(COVER_EXTENSION, coverExt);
		intent.putExtra(COVER_LOCATION, coverLocation);
		sendBroadcast(intent);
	}

	/**
	 * Notifica error al descargar la carátula de la publicación descargada
	 */
	private void notifyCoverNotDownloaded() {
		LogUtility.i("TouchyBooksCore", LOG_PREFIX,
				"Notificando error al descargar caratula" + coverId);
		Intent intent = new Intent(notDownloadedBroadcast != null ? notDownloadedBroadcast
				: COVER_NOT_DOWNLOADED);
		// Only the id is sent on failure; path, name and location are not included.
		intent.putExtra(COVER_ID, coverId);
		sendBroadcast(intent);
	}

	/**
	 * Establece el objeto que determina el estado de la tarjeta externa
	 * 
	 * @param storeHandleExternalStorageState
	 *            objeto que determina el estado de la tarjeta externa
	 */
	public void setStoreHandleExternalStorageState(
			StoreHandleExternalStorageState storeHandleExternalStorageState) {
		this.storeHandleExternalStorageState = storeHandleExternalStorageState;
	}

	/**
	 * Obtiene el objeto que determina el estado de la tarjeta externa
	 */
	public StoreHandleExternalStorageState getStoreHandleExternalStorageState() {
		return storeHandleExternalStorageState;
	}

	/**
	 * Establece el nombre de la carátula asignada al objeto descargado
	 * 
	 * @param coverName
	 *            nombre de la carátula
	 */
	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	/**
	 * Obtiene el nombre de la carátula asignada al objeto descargado
	 */
	public String getCoverName() {
		return coverName;
	}
}
