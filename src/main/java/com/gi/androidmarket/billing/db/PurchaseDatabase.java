package com.gi.androidmarket.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local history of the Market's orders. Each order keeps its latest state; the quantity of an item
 * is the number of its orders that stand purchased.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASE_HISTORY_TABLE_NAME = "history";

	/** State of an order, numbered as the Market numbers it. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** An unknown state counts as CANCELED. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}

	private final SQLiteDatabase mDb;
	private final DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Stores the order's state and returns how many orders of the product now stand purchased.
	 */
	public synchronized int updatePurchase(String orderId, String productId, PurchaseState purchaseState, long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("productId", productId);
		values.put("state", purchaseState.ordinal());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		mDb.replace(PURCHASE_HISTORY_TABLE_NAME, null, values);

		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + PURCHASE_HISTORY_TABLE_NAME + " WHERE productId = ? AND state = ?",
				new String[] { productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) });
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE_NAME + " (_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, developerPayload TEXT, purchaseTime INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
