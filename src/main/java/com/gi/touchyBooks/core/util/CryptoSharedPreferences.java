package com.gi.touchyBooks.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.gi.androidutilities.util.security.CryptoPower;

/**
 * Clase para manejar de forma sencilla las sharedPreferences con encriptación
 * Ademas comprueba las versiones de nuestras sharedPreferences y en tal caso
 * de que hayan sido actualizadas empuja los cambios correspondientes (migración de datos).
 *
 */
public class CryptoSharedPreferences {
	
	public static final String CRYPTO_SEED = "CRYPTO_SEED_PLACEHOLDER";
	private SharedPreferences sp; // Gestor de sp
	private SharedPreferences.Editor editor;
	
	public static final String VERSION = "version";
	public static final int VERSION_DEF_VALUE = -1;
	
	// Lista de claves
	public static final String LANGUAGES = "languages";
	public static final String LOGIN = "login";
	public static final String PUBS_DOWNLOADED = "pubs_downloaded";
	
	/**
	 * Constructor con argumentos, obtiene el gestor de preferencias del nombre y modo suministrados
	 * y realiza las pertinentes comprobaciones de migración y versión.
	 * Nota: los datos getteados de sp no son encriptados
	 * @param context
	 * @param name
	 * @param mode
	 */
	public CryptoSharedPreferences(Context context, String name, int mode) {
		sp = context.getSharedPreferences(name, mode);
		
		try {
			// Migration runs only when a stored version exists and is lower than this versionCode.
			// On a first run the version is only recorded.
			int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
			checkVersion(version);
		} catch (PackageManager.NameNotFoundException e) {
			// Storing -1 also skips migration on the next start, because a stored -1 is treated as
			// "no version".
			checkVersion(VERSION_DEF_VALUE);
		}
	}
	
	/**
	 * Comprueba la versión suministrada
	 * @param version
	 */
	private void checkVersion(int version) {
		// Capturamos la versión guardada
		int tempVersion = sp.getInt(VERSION, VERSION_DEF_VALUE);
		
		// Comparamos versiones
		if (tempVersion != VERSION_DEF_VALUE && version != VERSION_DEF_VALUE && 
				(tempVersion < version)) {
			// Si la tempVersion < version empujamos la migración de datos
			updateSharedPreferences();
		}
		// En todo caso aplicamos la última versión a nuestras sp
		sp.edit().putInt(VERSION, version).commit();
	}
	
	/**
	 * Migra de datos de versión
	 */
	private void updateSharedPreferences() {
		// Aquí migramos
	}
	
	/**
	 * putString and commit write through this editor. Call runEditor first, or they throw
	 * NullPointerException.
	 */
	public void runEditor() {
		if (editor == null) {
			editor = sp.edit();
		}
	}
	
	public void putString(String key, String value) {
		try {
			// Values are stored encrypted with CRYPTO_SEED. If encryption throws, the key is left
			// unchanged and no error is reported.
			editor.putString(key, CryptoPower.encrypt(CRYPTO_SEED, value));
		} catch (Exception e) {}
	}
	
	public String getString(String key, String defValue) {
		String value = sp.getString(key, defValue);
		if (value == null) {
			value = null;
		} else {
			// A stored value equal to defValue is returned without decrypting. A value that fails
			// to decrypt comes back as an empty string.
			if (!value.equals(defValue)) {
				try {
					value = CryptoPower.decrypt(CRYPTO_SEED, value);
				} catch (Exception e) {
					value = "";
				}
			}
		}
		return value;
	}
	
	public void commit() {
		editor.commit();
	}
}
