package com.gi.touchyBooks.db.query;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gi.androidutilities.exception.SecureIdNotFoundException;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.security.CryptoPower;
import com.gi.androidutilities.util.security.Security;
import com.gi.androidutilities.util.system.SystemUtility;
import com.gi.touchyBooks.db.query.exception.InsertException;
import com.gi.touchyBooks.ws.dto.Order;
import com.gi.touchyBooks.ws.dto.Publication;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers for the order table "lol". Order ids are publication ids, because every insert
 * copies publication.getId() into _id. The context passed in must be an Activity, since it is cast
 * to one to read the device id.
 */
public class OrderQuery {
	
	/** Log prefix */
	private static final String LOG_PREFIX = "OrderQuery";
	
	/** El separador para las url's de los screenshots. */
	private static final String SCREENSHOT_SEPARATOR = "###";
	
	/**
	 * Añade un nuevo pedido a la base de datos. 
	 * 
	 * @param context el contexto a efectos del md5. 
	 * @param mDb La base de datos sobre la que efectuar la querry. 
	 * @param initialValues Los valores con los que insertar el pedido a la base de datos. 
	 * @return id de la orden insertada. 
	 * @throws InsertException
	 */
	public static long insert(SQLiteDatabase mDb, ContentValues initialValues, Context context) throws InsertException {

		// A null or empty md5 is left in the values untouched and goes to the table as given.
		String md5 = initialValues.getAsString("md5");
		if ((md5 != null) && (!md5.equals(""))) {
			try {
				// The key joins fixed text with the device id, so the stored md5 depends on the
				// device that wrote it. Any failure here, including a context that is not an
				// Activity, becomes InsertException and nothing is inserted.
				md5 = CryptoPower.encrypt("ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER" + SystemUtility.getDeviceId((Activity)context), md5);
				initialValues.put("md5", md5);
				String secureCode = Security.md5(initialValues.getAsString("_id") + 
						 						 initialValues.getAsString("orderType") +
						 						 "ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER" + 
						 						 SystemUtility.getDeviceId((Activity)context));
				initialValues.put("secureCode", secureCode);
			}
			catch (Exception e) {
			    throw new InsertException();
            }
		}

		// SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing, so
		// callers must check the returned id.
		return mDb.insert("lol", null, initialValues);

	}
	
	/**
	 * Añade un nuevo pedido (con el que se va a hacer un download) a la base de datos. 
	 * 
	 * @param mDb La base de datos sobre la que efectuar laquerry. 
	 * @param order El pedido. 
	 * @param context El contexto de ejecución. 
	 * @return el id de la orden creada.
	 * @throws InsertException
	 */
	public static long insert(SQLiteDatabase mDb, Order order, Context context) throws InsertException {

		// The download date is passed as null, so this row gets no downloadedDate value.
		return insert(mDb, order.getDate(), null, order.getPublication(), context);

	}
	
	/**
	 * Añade un nuevo pedido (con la que se va a hacer un download) a la base de datos. 
	 * 
	 * @param mDb
	 * @param date Fecha de pedido.
	 * @param downloadedDate Fecha de descarga.
	 * @param publication Publicación.
	 * @param context El contexto de ejecución. 
	 * @return el id de la orden creada.
	 * @throws InsertException
	 */
	public static long insert(SQLiteDatabase mDb, Date date, Date downloadedDate, Publication publication, Context context) throws InsertException {
		
		String screenshotInfo;
		String md5;
		
        ContentValues initialValues = new ContentValues();
        // The publication id becomes the order id, and update, delete and the fetch methods look
        // orders up by it.
        initialValues.put("_id", publication.getId());
        initialValues.put("name", publication.getName());
        initialValues.put("language", publication.getLanguage());
        initialValues.put("marketId", publication.getAppleId());
        initialValues.put("price", publication.getPrice());
        initialValues.put("cover", publication.getCover());
        initialValues.put("version", publication.getVersion());
        // The date must not be null. It is stored as epoch milliseconds.
        initialValues.put("orderDate", date.getTime());
        initialValues.put("description", publication.getDescription());
        initialValues.put("userRating", publication.getUserRating());
        // Screens {"a", "b"} become "a###b###". The separator also follows the last entry, and a
        // null or empty list gives "".
        screenshotInfo = getScreenshotInfo(publication);
        initialValues.put("screenshots", screenshotInfo);
        // As in the ContentValues overload, a null or empty md5 is skipped, so the md5 column is
        // not set at all.
        md5 = publication.getMd5();
        if ((md5 != null) && (!md5.equals(""))) {
	        try {
				md5 = CryptoPower.encrypt("ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER" + SystemUtility.getDeviceId((Activity)context), md5);
				initialValues.put("md5", md5);
			}
	        catch (Exception e) {
			    throw new InsertException();
            }
        }
       	initialValues.put("orderType", publication.getOrderType());
        initialValues.put("status", publication.getStatus());
        // The downloadedDate column is written only when a date is given.
        if (downloadedDate != null) {
        	initialValues.put("downloadedDate", downloadedDate.getTime());
        }
        try {
        	if ((publication.getId() != null) && (publication.getOrderType() != null)) {
        		
        		// secureCode is the md5 of publication id + order type + fixed text + device id.
        		// For id 12 and type 0, the input starts "120". It is only written when both id
        		// and order type are non-null.
        		String secureCode = Security.md5(publication.getId().toString() + 
        										 publication.getOrderType().toString() + 
        										 "ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER" + 
        										 SystemUtility.getDeviceId((Activity)context));
        		initialValues.put("secureCode", secureCode);
        	}
			return mDb.insert("lol", null, initialValues);
		} catch (SecureIdNotFoundException e) {
			// If the device id is not found, nothing is inserted.
			throw new InsertException();
		}

	}
	
	/**
	 * Obtiene la información total de los screenshots. 
	 * 
	 * @param publication
	 * @return la información total de los screenshots. 
	 */
	public static String getScreenshotInfo(Publication publication) {
		
		// Entries are appended as they are and not escaped, so a screenshot containing "###"
		// splits into extra pieces when read back.
		StringBuffer result = new StringBuffer();
		if (publication.getScreens() != null) {
			for (String screenshot : publication.getScreens()) {
				result.append(screenshot).append(SCREENSHOT_SEPARATOR);
			}
		}
		return result.toString();
		
	}
	
	/**
	 * Añade una nueva orden independiente de compra (sin periódico para descargar asociado). 
	 * @param mDb
	 * @param publication
	 * @throws InsertException
	 */
	public static long insert(SQLiteDatabase mDb, Publication publication, Context context) throws InsertException {

		String screenshotInfo;
		String md5;
        // This standalone overload sets neither orderDate nor downloadedDate.
        ContentValues initialValues = new ContentValues();
        initialValues.put("_id", publication.getId());
        initialValues.put("name", publication.getName());
        initialValues.put("language", publication.getLanguage());
        initialValues.put("marketId", publication.getAppleId());
        initialValues.put("price", publication.getPrice());
        initialValues.put("cover", publication.getCover());
        initialValues.put("version", publication.getVersion());
        initialValues.put("description", publication.getDescription());
        initialValues.put("userRating", publication.getUserRating());
        screenshotInfo = getScreenshotInfo(publication);
        initialValues.put("screenshots", screenshotInfo);
        md5 = publication.getMd5();
        if ((md5 != null) && (!md5.equals(""))) {
	        try {
				md5 = CryptoPower.encrypt("ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER" + SystemUtility.getDeviceId((Activity)context), md5);
				initialValues.put("md5", md5);
			} 
	        catch (Exception e) {
			    throw new InsertException();
            }
        }
       	initialValues.put("orderType", publication.getOrderType());
        initialValues.put("status", publication.getStatus());
        try {
        	if ((publication.getId() != null) && (publication.getOrderType() != null)) {
        		String secureCode = Security.md5(publication.getId().toString() + 
						 						 publication.getOrderType().toString() +
						 						 "ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER" +
						 						 SystemUtility.getDeviceId((Activity)context));
        		initialValues.put("secureCode", secureCode);
        	}
			return mDb.insert("lol", null, initialValues);
        }
        catch (SecureIdNotFoundException e) {
			throw new InsertException();
		}

	}
	
	public static boolean update(SQLiteDatabase mDb, long orderId, ContentValues initialValues, Context context) {
		
		String md5 = initialValues.getAsString("md5");
		if ((md5 != null) && (!md5.equals(""))) {
			try {
				md5 = CryptoPower.encrypt("ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER" + SystemUtility.getDeviceId((Activity)context), md5);
				initialValues.put("md5", md5);
			}
			catch (Exception e) {
				return false;
			}
		}
		
		// The secure code is recomputed only when this update carries both _id and orderType. An
		// update that changes only one of them keeps the old secureCode.
		Long publicationId = initialValues.getAsLong("_id");
		Long orderType = initialValues.getAsLong("orderType");
		if ((publicationId != null) && (orderType != null)) {
			try {
				String secureCode = Security.md5(publicationId.toString() + 
						 						 orderType.toString() +
						 						 "ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER" + 
						 						 SystemUtility.getDeviceId((Activity)context));
				initialValues.put("secureCode", secureCode);
			} 
			catch (SecureIdNotFoundException e) {
				// Unlike insert, a missing device id does not stop the update. The row is written
				// without a new secureCode.
				LogUtility.d("TouchyBooksDatabase", LOG_PREFIX, "Error obteniendo el secureId");
			}
		}
		
		// Returns true when at least one row changed, and false for an unknown id.
		return mDb.update("lol", initialValues, "_id=" + orderId, null) > 0;
		
	}
	
	/**
	 * Actualiza el status de un pedido. 
	 * 
	 * @param mDb
	 * @param orderId
	 * @param status
	 * @return si ha ido bien o no la actualización. 
	 */
	public static boolean updateStatus(SQLiteDatabase mDb, long orderId, int status) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("status", status);
		return mDb.update("lol", initialValues, "_id=" + orderId, null) > 0;
		
	}
	
	/**
	 * Actualiza el tipo de un pedido. 
	 * 
	 * @param mDb
	 * @param orderId
	 * @param orderType
	 * @return si ha ido bien o no la actualización. 
	 */
	public static boolean updateOrderType(SQLiteDatabase mDb, long orderId, int orderType) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("orderType", orderType);
		return mDb.update("lol", initialValues, "_id=" + orderId, null) > 0;
		
	}
	
	public static boolean updateOrderToStandalone(SQLiteDatabase mDb, String marketId) {
		
		ContentValues initialValues = new ContentValues();
		// Every row with this marketId is changed, not just one. orderType 3 is the value that
		// deleteStandalonePublication and fetchAllStandalonePublications select on.
		initialValues.put("orderType", 3);
		initialValues.put("status", 5);
		// String.valueOf turns a null marketId into the text "null", which never matches SQL NULL.
		return mDb.update("lol", initialValues, "marketId=?", new String[] { String.valueOf(marketId) }) > 0;
		
	}
	
	/**
	 * Actualiza la fecha de insatación. 
	 * 
	 * @param mDb
	 * @param orderId el pedido. 
	 * @param installedDate la fecha como long. 
	 * @return si se ha actualizado.
	 */
	public static boolean updateInstalledDate(SQLiteDatabase mDb, long orderId, long installedDate) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("installedDate", installedDate);
		return mDb.update("lol", initialValues, "_id=" + orderId, null) > 0;
		
	}
	
	/**
	 * Borra el pedido referenciado por el orderId. 
	 * 
	 * @param mDb La base de datos sobre la que efectuar la query. 
	 * @param orderId El id del pedido. 
	 * @return número de filas borradas. 
	 */
	public static int delete(SQLiteDatabase mDb, long orderId)
	{

		// Returns 0 when no row has this id.
		return mDb.delete("lol", "_id=" + orderId, null);
	}
	
	/**
	 * Borra el pedido independiente (standalone) referenciado por el market id. 
	 * 
	 * @param mDb La base de datos sobre la que efectuar la query. 
	 * @param marketId El market id del pedido. 
	 * @return número de filas borradas. 
	 */
	public static int deleteStandalonePublication(SQLiteDatabase mDb, String marketId)
	{

		// Only rows with this marketId and orderType 3 are removed. Other order types with the
		// same marketId stay.
		return mDb.delete("lol", 
						  "marketId=? AND orderType=3", 
						  new String[] { String.valueOf(marketId) });
	}
	
	/**
	 * Obtiene todos los pedidos. 
	 * 
	 * @return un cursor con todos los pedidos.
	 */
	public static Cursor fetchAll(SQLiteDatabase mDb)
	{
		
		// No ORDER BY, so row order is whatever SQLite returns.
		Cursor mCursor = mDb.query("lol", 
								   new String[] { 	"_id", 
													"cover", 
													"status", 
													"downloadedDate", 
													"orderType" }, 
													null, 
													null, null, null, null);
		// The cursor is already on its first row. When there are no rows, isAfterLast() is true at
		// once. The caller owns the cursor and must close it.
		mCursor.moveToFirst();
		return mCursor;

	}

	/**
	 * Obtiene los pedidos descargados, en descarga, encolados o independientes con lo minimo
	 * necesario para mostrarlos en el gestor de pedidos. 
	 * 
	 * @return un cursor con esos pedidos de la base de datos.
	 */
	public static Cursor fetchAllDownloadedDownloadingAndEnqueuing(SQLiteDatabase mDb)
	{
	
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id", 
													"name", 
													"cover", 
													"version", 
													"status", 
													"downloadedDate", 
													"orderType",
													"userRating",
													"marketId",}, 
									"status=3 OR " + 
									"status=2 OR " + 
									"status=7 OR " +
									"status=8 OR " +
									"orderType=3", 
									null, null, null, null);
		mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * Obtiene todos los pedidos ya descargados debidamente de la base de datos con los datos para
	 * poder actualizarlos. Es un método específico para actualizar los pedidos de la base de datos. 
	 * 
	 * @return un cursor con todos los pedidos actualizados.
	 */
	public static Cursor fetchAllDownloaded(SQLiteDatabase mDb)
	{
	
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id", 
													"cover", 
													"name", 
													"status",
													"downloadUrl",
													"downloadedDate", 
													"orderType" }, 
									"status=3", 
									null, null, null, null);
		mCursor.moveToFirst();
		return mCursor;
		
	}

	/**
	 * Obtiene todos los pedidos ya descargándose o encolándose debidamente de la base de datos con los datos para
	 * poder actualizarlos. Es un método específico para actualizar los pedidos de la base de datos.
	 * 
	 * @return un cursor con todos los pedidos actualizados.
	 */
	public static Cursor fetchAllDownloadingOrEnqueuing(SQLiteDatabase mDb)
	{
	
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id", 
													"cover", 
													"name", 
													"status",
													"downloadUrl",
													"downloadedDate", 
													"orderType" }, 
									"status=2 OR " + 
									"status=8", 
									null, null, null, null);
		mCursor.moveToFirst();
		return mCursor;
		
	}
	
	/**
	 * Obtiene todos los pedidos no descargados de la base de datos con los datos para
	 * poder actualizarlos. Es un método específico para actualizar los pedidos de la base de datos. 
	 * 
	 * @return un cursor con todos los pedidos actualizados.
	 */
	public static Cursor fetchAllNotDownloaded(SQLiteDatabase mDb)
	{
	
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id",
													"cover", 
													"version", 
													"name", 
													"status",
													"downloadUrl",
													"downloadedDate",
													"orderType" }, 
									"status=6", 
									null, null, null, null);
		mCursor.moveToFirst();
		return mCursor;
		
	}
	
	/**
	 * @return una lista con todos los marketId de aquellos productos en formato independiente (standalone). 
	 */
	public static List<String> fetchAllStandalonePublications(SQLiteDatabase mDb) {
		
		List<String> result = new LinkedList<String>();
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id", 
													"marketId", 
													"orderType" }, 
									"orderType=3", 
									null, null, null, null);
		mCursor.moveToFirst();
		// getColumnIndexOrThrow is safe even on an empty cursor because marketId is in the
		// projection. An empty cursor gives an empty list.
		int marketIdIndex = mCursor.getColumnIndexOrThrow("marketId");
		while (!mCursor.isAfterLast()) {
			result.add(mCursor.getString(marketIdIndex));
			mCursor.moveToNext();
		}
		// This method closes its own cursor. Callers get a plain list.
		mCursor.close();
		return result;
		
	}
	
	/**
	 * Obtiene los detalles de un pedido, a partir de una query de base de datos. 
	 * 
	 * @param rowId el id del pedido. 
	 * @return el cursor con la información del pedido. 
	 */
	public static Cursor fetchOrder(SQLiteDatabase mDb, long rowId) 
	{

		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id", 
													"name", 
													"language", 
													"marketId", 
													"price",
													"cover", 
													"version",
													"orderDate",
													"description", 
													"userRating", 
													"md5", 
													"orderType", 
													"status", 
													"downloadedDate" }, 
									"_id=" + rowId, 
									null, null, null, null);
		
		mCursor.moveToFirst();
		return mCursor;

	}
	
	/**
	 * Obtiene el valor del rating dado por un usuario a un pedido. 
	 * 
	 * @param mDb
	 * @param itemId
	 * @return el número de estrellas de rating del usuario hacia ese pedido.  
	 */
	public static int fetchUserRatingOrder(SQLiteDatabase mDb, long itemId) {
		
		int result = 0;
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id", 
													"userRating" }, 
									"_id=" + itemId, 
									null, null, null, null);
		mCursor.moveToFirst();
		// Returns 0 when the id does not exist, so a missing order reads the same as a zero
		// rating.
		if (!mCursor.isAfterLast()) {
			result = mCursor.getInt(mCursor.getColumnIndexOrThrow("userRating"));
		}
		mCursor.close();
		return result;
		
	}
	
	/**
	 * @return el installed date como un long. 
	 */
	public static Long fetchInstalledDate(SQLiteDatabase mDb, long itemId) {
		
		// null means only that no row has this id.
		Long result = null;
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id", 
									                "installedDate" }, 
									"_id=" + itemId, 
									null, null, null, null);
		mCursor.moveToFirst();
		if (!mCursor.isAfterLast()) {
			result = mCursor.getLong(mCursor.getColumnIndexOrThrow("installedDate"));
			mCursor.close();
		}
		else {
			mCursor.close();
		}
		
		return result;
		
	}
	
	public static Cursor fetchSecureInformation(SQLiteDatabase mDb, long rowId) {
		
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id", 
													"md5", 
													"orderType", 
													"secureCode" }, 
									"_id=" + rowId, 
									null, null, null, null);
		
		// The caller must close this cursor. It carries the encrypted md5 and the secureCode
		// written by insert and update.
		mCursor.moveToFirst();
		return mCursor;
		
	}
	
	/**
	 * Comprueba si existe el orden o no. 
	 * 
	 * @param orderid
	 * @return
	 */
	public static boolean existsOrder(SQLiteDatabase mDb, long orderid) {
		
		boolean result = false;
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id" }, 
									"_id=" + orderid, 
									null, null, null, null);
		mCursor.moveToFirst();
		result = !mCursor.isAfterLast();
		mCursor.close();
		return result;
	}
	
	/**
	 * Comprueba la existencia del orden a partir del market id y devuelve el id
	 * principal del pedido en la base de datos. 
	 * 
	 * @param marketId
	 * @return null si no existe, sino el long con el id del pedido.
	 */
	public static Long existsOrder(SQLiteDatabase mDb, String marketId) {
		
		Long result = null;
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id" }, 
									"marketId=?", 
									new String[] { String.valueOf(marketId) }, null, null, null);
		mCursor.moveToFirst();
		if (!mCursor.isAfterLast()) {
			result = mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
		}
		mCursor.close();
		return result;
		
	}
	
	/**
	 * @param marketId
	 * @return si la publicación ha sido comprada o no. 
	 */
	public static boolean isPurchased(SQLiteDatabase mDb, String marketId) {
		
		boolean result = false;
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id" }, 
									"marketId=? AND orderType=0", 
									new String[] { String.valueOf(marketId) }, null, null, null);
		mCursor.moveToFirst();
		result = !mCursor.isAfterLast();
		mCursor.close();
		return result;
		
	}
	
	/**
	 * @return si el orden es de tipo demo o no. 
	 */
	public static boolean isDemo(SQLiteDatabase mDb, long itemId) {
		
		boolean result = false;
		Cursor mCursor = mDb.query(	"lol", 
									new String[] { 	"_id", 
													"orderType" }, 
									"_id=" + itemId, 
									null, 
									null, 
									null, 
									null);
		// Callers must pass an id that exists. There is no isAfterLast() check, so an empty result
		// makes getInt throw.
		mCursor.moveToFirst();
		int orderTypeInt = mCursor.getInt(mCursor.getColumnIndexOrThrow("orderType"));
		mCursor.close();
		if (orderTypeInt == 1) {
			result = true;
		}
		return result;
		
	}
}
