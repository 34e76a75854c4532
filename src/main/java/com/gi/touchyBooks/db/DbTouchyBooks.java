package com.gi.touchyBooks.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gi.androidutilities.util.log.LogUtility;

public class DbTouchyBooks {
	private static final String LOG_PREFIX = "DbTouchyBooks";
	
	public static final String CRYPTO_SEED = "CRYPTO_SEED_PLACEHOLDER";
	
	/**
	 * Android cursor adapters expect the key column to be named _id. As an integer primary key,
	 * SQLite assigns it when an insert omits it.
	 */
	public static final String KEY_ORDER_ID = "_id";					// Auto generada
	public static final String DB_TABLE_ORDER = "lol";
	
	public static final String KEY_ORDER_MARKET_ID = "marketId";		// El identificador de play store
	public static final String KEY_ORDER_NAME = "name";					// Nombre de la revista
	public static final String KEY_ORDER_LANGUAGE = "language";			// Lenguaje de la revista
	public static final String KEY_ORDER_PRICE = "price";				// Precio de la revista
	public static final String KEY_ORDER_COVER = "cover";				// La url de la portada siempre (mini_portada)
	public static final String KEY_ORDER_VERSION = "version";			// La version para poder buscar actualizaciones
	/**
	 * The date columns are declared as long, which SQLite gives numeric affinity. Millisecond
	 * values are kept as integers.
	 */
	public static final String KEY_ORDER_ORDER_DATE = "orderDate";		// Fecha de comprada
	public static final String KEY_ORDER_DESCRIPTION = "description";	// Descripcion de la revista
	public static final String KEY_ORDER_USER_RATING = "userRating";	// Rating de la revista
	public static final String KEY_ORDER_SCREENSHOTS = "screenshots";	// Capturas de pantalla
	public static final String KEY_ORDER_MD5 = "md5";					// El md5 para comprobar los archivos
	public static final String KEY_ORDER_ORDER_TYPE = "orderType";		// Tipo de compra
	public static final String KEY_ORDER_SECURE_CODE = "secureCode";
	public static final String KEY_ORDER_STATUS = "status";
	public static final String KEY_ORDER_FREE = "free";
	public static final String KEY_ORDER_DOWNLOAD_URL = "downloadUrl";	// La url de zip de la editorial
	public static final String KEY_ORDER_DOWNLOAD_DATE = "downloadedDate"; // Fecha de descarga del zip
	public static final String KEY_ORDER_INSTALLED_DATE = "installedDate"; // Fecha de extraccion del zip
	
	// DB CONSTANTS
	private static final String DB_NAME = "TouchyBooks.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the order table on existing installs, so
	 * every stored row is lost.
	 */
	private static final int DB_VERSION = 3;
	
	// SQL DataBase - Create
	private static final String DB_CREATE_TABLE_ORDER =
			"create table " + DB_TABLE_ORDER + " ("
			+ KEY_ORDER_ID + " integer not null PRIMARY KEY, "
			+ KEY_ORDER_MARKET_ID + " text not null, "
			+ KEY_ORDER_NAME + " text not null, "
			+ KEY_ORDER_LANGUAGE + " text not null, "
			+ KEY_ORDER_PRICE + " real, "
			+ KEY_ORDER_COVER + " text default '', " 
			+ KEY_ORDER_VERSION + " text default '', " 
			+ KEY_ORDER_ORDER_DATE + " long, " 
			+ KEY_ORDER_DESCRIPTION + " text default '', "
			+ KEY_ORDER_USER_RATING + " integer default 0, "
			+ KEY_ORDER_SCREENSHOTS + " text default '', "
			+ KEY_ORDER_MD5 + " text default '', "
			+ KEY_ORDER_ORDER_TYPE + " integer default 1, "
			+ KEY_ORDER_SECURE_CODE + " text default '', "
			+ KEY_ORDER_STATUS + " integer default 0, "
			+ KEY_ORDER_DOWNLOAD_URL + " text default '', "
			+ KEY_ORDER_DOWNLOAD_DATE + " long, "
			+ KEY_ORDER_INSTALLED_DATE + " long);";
	
	private final Context context;
	private TouchyBooksDBOpenHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	public DbTouchyBooks(Context context) {
		this.context = context;
	}
	
	/**
	 * Método para crear y abrir la base de datos con permisos de escritura.
	 * 
	 * @return Base de datos con permisos de escritura.
	 * @throws SQLException
	 */
	public SQLiteDatabase open() throws SQLException {
		// Each call builds a new helper, and close() only closes the most recent one. The first
		// getWritableDatabase runs onCreate or onUpgrade, so schema changes take effect here.
		mDbHelper = new TouchyBooksDBOpenHelper(context);
		mDb = mDbHelper.getWritableDatabase();
		return mDb;
	}
	
	/**
	 * Borra la base de datos.
	 */
	public void deleteDatabase() {
		// Removes the file by name. It does not close the helper first.
		context.deleteDatabase(DB_NAME);
	}
	
	/**
	 * Cierra la base de datos.
	 */
	public void close() {
		// Throws NullPointerException if open() was never called.
		mDbHelper.close();
	}
	
	/**
	 * Clase para la creación de la base de datos.
	 *
	 */
	private static class TouchyBooksDBOpenHelper extends SQLiteOpenHelper {
		
		/**
		 * TouchyBooksDBOpenHelper's constructor.
		 */
		public TouchyBooksDBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creación de la base de datos
			db.execSQL(DB_CREATE_TABLE_ORDER);
			LogUtility.i("TouchyBooksDatabase", LOG_PREFIX, "Creada la base de datos version " + DB_VERSION);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			
			LogUtility.w("TouchyBooksDatabase", LOG_PREFIX, "Actualizando de la version " + oldVersion
					+ " a la version " + newVersion + ", lo cual destrira todos los datos");
			// Eliminación de todas las tablas
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_ORDER);
			// Recreates the table with the current schema, so an upgrade always ends with an empty
			// table.
			onCreate(db);
		}
	};
}
