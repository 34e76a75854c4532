/*
 * Keeps one shared writable database. The first getInstance call opens it, and close releases it
 * and clears the instance, so the next getInstance reopens it.
 */
package com.gi.touchyBooks.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class TouchyBooksDatabase {
	public static final String TAG = "TouchyBooksDatabase";
	
	private static TouchyBooksDatabase instance = null;
	
	private  DbTouchyBooks db;
	private SQLiteDatabase mDb = null;
	
	private TouchyBooksDatabase(Context ctx) {
		db = new DbTouchyBooks(ctx);
		mDb = db.open();
	}
	
	public static TouchyBooksDatabase getInstance(Context ctx) {
		if (instance == null) {
			instance = new TouchyBooksDatabase(ctx);
		}
		return instance;
	}
	
	public SQLiteDatabase getMDb() {
		return mDb;
	}
	
	public void deleteDatabase() {
		db.deleteDatabase();
	}
	
	public void close() {
		db.close();
		instance = null;
	}
	
	/**
	 * This checks the static instance rather than this object, so any reference reports closed
	 * after close runs.
	 */
	public boolean isClosed(){
		return (instance == null);
	}

	public static boolean isOpened() {
		return (instance != null);
	}

}
