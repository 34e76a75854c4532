/*
 * Caches web-service responses (a status code and body text) in private SharedPreferences, storing
 * three entries per caller-supplied key: status, data and the time of storing. One process-wide
 * instance is created by createInstance, which also refreshes the context and preferences on every
 * call. getInstance throws CacheException until createInstance has run at least once. A read
 * returns a Response only within 35 minutes of the write. Every other case (no time, status of -1,
 * missing data, expired) throws CacheException, so callers treat the exception as a cache miss.
 */
package com.gi.touchyBooks.ws.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.exception.CacheException;
import com.gi.touchyBooks.ws.net.Response;

public class Cache {

	private static final String LOG_PREFIX = "Cache";
	private static final String SHARED_PREFERENCES = "rfy_cache";
	private static final String TIME = "time";
	private static final String STATUS = "status";
	private static final String DATA = "data";
	private static final long DEFAULT_TIME = -1;
	private static final int DEFAULT_STATUS = -1;
	/**
	 * The freshness window is 35 * 60 * 1000 = 2,100,000 ms. The product fits in an int before it
	 * is widened to long.
	 */
	private static final long CACHE_DURATION = 35 * 60 * 1000;
	private static Cache cache = null;
	private SharedPreferences sharedPreferences;
	private Context context;

	private Cache() {
	}

	/**
	 * Reuses the existing instance but overwrites its context and preferences with the ones from
	 * this call.
	 */
	public static Cache createInstance(Context context) {
		if (Cache.cache == null) {
			Cache.cache = new Cache();
		}

		// refrescamos el valor del contexto
		Cache.cache.setContext(context);
		Cache.cache.setSharedPreferences(context.getSharedPreferences(
				SHARED_PREFERENCES, Context.MODE_PRIVATE));
		return Cache.cache;
	}

	public static Cache getInstance() throws CacheException {
		if (Cache.cache != null) {
			return Cache.cache;
		}
		throw new CacheException();
	}

	public Response getValueFromCache(String key) throws CacheException {
		// The suffixes are appended with no separator, so the key "books" reads "bookstime",
		// "booksstatus" and "booksdata".
		long time = this.sharedPreferences.getLong(key + TIME, DEFAULT_TIME);

		if (time == DEFAULT_TIME) {
			LogUtility.i("TouchyBooksWS", LOG_PREFIX,
					"No existe información de tiempo");
			throw new CacheException();
		} else if (time + CACHE_DURATION > System.currentTimeMillis()) {
			int status = this.sharedPreferences.getInt(key + STATUS,
					DEFAULT_STATUS);
			// A stored status of -1 cannot be told apart from a missing one, so it is rejected.
			if (status != DEFAULT_STATUS) {
				String data = this.sharedPreferences.getString(key + DATA,
						null);
				if (data != null) {
					LogUtility.i("TouchyBooksWS", LOG_PREFIX,
							"Datos obtenidos con exito");
					return new Response(status, data);
				}
				LogUtility.i("TouchyBooksWS", LOG_PREFIX,
						"No existian datos guardados");
				throw new CacheException();
			}
			LogUtility.i("TouchyBooksWS", LOG_PREFIX,
					"El estado almacenado no es correcto");
			throw new CacheException();
		} else {
			LogUtility.i("TouchyBooksWS", LOG_PREFIX,
					"La cache para esta petición ha caducado");
			throw new CacheException();
		}
	}

	/**
	 * The timestamp is taken at write time, so every write restarts the 35-minute window for that
	 * key.
	 */
	public void setValueIntoCache(String key, Response response) {
		SharedPreferences.Editor edit = this.sharedPreferences.edit();
		edit.putInt(key + STATUS, response.status);
		edit.putString(key + DATA, response.data);
		edit.putLong(key + TIME, System.currentTimeMillis());
		// commit persists synchronously, so all three entries are written together before the
		// method returns.
		edit.commit();
	}

	public Context getContext() {
		return this.context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SharedPreferences getSharedPreferences() {
		return this.sharedPreferences;
	}

	public void setSharedPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}
}
