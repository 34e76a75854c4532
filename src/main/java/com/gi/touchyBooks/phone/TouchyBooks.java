/*
 * Launch activity that prepares shared state and then hands off to the next screen. onCreate
 * stores the device id and version strings in TouchyBooksCore, then starts a background thread.
 * That thread rewrites the status of in-progress orders, waits, and records the installed version.
 * On a new version string it resets the restore-transaction preferences, and it then starts either
 * TouchyBooksPhone or TBRestoreInAppTransactions. onPause finishes this activity, and Back is
 * swallowed, so the user can never return here.
 */
package com.gi.touchyBooks.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import com.gi.androidutilities.exception.SecureIdNotFoundException;
import com.gi.androidutilities.gui.Orientation;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.system.SystemUtility;
import com.gi.touchyBooks.analytics.TBCAnalyticsManager;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.phone.billing.TBRestoreInAppTransactions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 *This is the first activity that is shown to the user. 
 * 
 */
public class TouchyBooks extends Activity {

	public static final String LOG_PREFIX = "TouchyBooks";
	
	// static dialogs
	private static final int ALERT_DIALOG_SECURE_ID_NOT_FOUND = 0;
	
	// static id preferences 
	private static final String ON_UPDATE_VERSION = "on_update_version";
	
	/**
	 * Set to this in both onStart and onCreate; the worker thread and the dialog builder use it.
	 */
	private Context context;
	
	@Override
    protected void onStart() {
        super.onStart();
        context = this;
        // Must run before the analytics start, because that call reads CoreConstants.STORE_ID,
        // which loadStoreId fills.
        loadStoreId();
         // Track user session when starting the activity
        TBCAnalyticsManager.sharedTBCAnalyticsManager().start(context, CoreConstants.STORE_ID);
    }
 
    @Override
    protected void onStop() {
        // Closes the analytics session opened in onStart.
        super.onStop();
        // Track user session exit
        TBCAnalyticsManager.sharedTBCAnalyticsManager().end(context);
    }

	/**
	 * On create function. 
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.touchy_books);
		
		Orientation.lockScreenRotation(this);
		
		context = this;
		try {
			// If the device id cannot be obtained, the exception skips the rest of this block, so
			// no thread starts and only the error dialog appears.
			TouchyBooksCore.userId = SystemUtility.getDeviceId(this);
			TouchyBooksCore.touchyBooksVersion=context.getResources().getString(R.string.touchy_books_version);
			TouchyBooksCore.touchyBooksEngineVersion=context.getResources().getString(R.string.touchy_books_engine_version);
			//we first init with null so that the curentLanguage for store and shelf is the right.
			TouchyBooksCore.currentLanguage = null;
			// The database work, the wait and the choice of the next screen run off the UI thread;
			// startActivity is called from this thread.
			Thread t = new Thread() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					try {
						TouchyBooksDatabase touchyBooksDatabase = TouchyBooksDatabase.getInstance(context);
						// The loop below reads without calling moveToFirst, so it starts from
						// wherever fetchAllDownloadingOrEnqueuing leaves the cursor.
						Cursor pubsDownloadingCursor = OrderQuery.fetchAllDownloadingOrEnqueuing(touchyBooksDatabase.getMDb());
						int idColumnId = pubsDownloadingCursor.getColumnIndexOrThrow("_id");
						while (!pubsDownloadingCursor.isAfterLast()) {
							Long idOrder = pubsDownloadingCursor.getLong(idColumnId);
							// Every row returned by that query is rewritten to status 6 before the
							// app goes further.
							OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), idOrder, 6);
							pubsDownloadingCursor.moveToNext();
						}
						pubsDownloadingCursor.close();
						touchyBooksDatabase.close();
						// The database is closed before this 3500 ms pause, which keeps the launch
						// screen up at least that long. An interrupt only cuts the pause short;
						// the steps after it still run.
						sleep(3500);
					} catch (InterruptedException ignore) {}
					SharedPreferences touchyBooksPreference = context.getSharedPreferences("Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
					try {
						PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						// If the package lookup fails, -1 is passed instead. That skips the
						// upgrade hook and stores -1 as the version.
						checkVersion(touchyBooksPreference, pinfo.versionCode); 
					} catch (PackageManager.NameNotFoundException e) {
						checkVersion(touchyBooksPreference, -1);
					}
					// isNewVersion writes preferences as a side effect. Because it runs before
					// isAndroidMarketRestoring, the restore flags are cleared first on an update.
					if(isNewVersion()) {
						String androidIDSecure = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
						if(androidIDSecure!=null) {
							//Note: for this android id we clear the TouchyBooks.db
							if(androidIDSecure.equals("9774d56d682e549c")) {
								TouchyBooksDatabase touchyBooksDatabase = TouchyBooksDatabase.getInstance(context);
								touchyBooksDatabase.deleteDatabase();
								touchyBooksDatabase.close();
							}
						}
					}
					//We check to see if the market is restoring transactions for us
					final Intent i;
					// The result of isAndroidMarketRestoring decides which activity opens next;
					// this activity then finishes itself in onPause.
					if (isAndroidMarketRestoring()) {
						// the market is restoring the transactions, so please wait
						i = new Intent(TouchyBooks.this, TouchyBooksPhone.class);
					} else {
						// we restore them manually
						i = new Intent(TouchyBooks.this, TBRestoreInAppTransactions.class);
					}
					startActivity(i);
				}
				
				//this method checks if the user has updated it's version, is so put it down 
				//in shared preferences.
				private boolean isNewVersion() {
					// Same preference file that isAndroidMarketRestoring reads. The key names here
					// must match those used there.
					SharedPreferences sharedPreferences = TouchyBooks.this.getApplication().getSharedPreferences("Resoring_Transactions_Preferences", Context.MODE_PRIVATE);
					boolean newVersion;
					boolean updateShared = false;
					// A missing or blank stored version counts as new. For example, stored "1.2"
					// against current "1.3" is new, while an equal string is not.
					if (sharedPreferences.contains(TouchyBooks.ON_UPDATE_VERSION)) {
						String storeVersion = sharedPreferences.getString(TouchyBooks.ON_UPDATE_VERSION, "");
						if (storeVersion != null && !storeVersion.trim().equals("")) {
							String currentVersion = getResources().getString(R.string.touchy_books_version);
							if (storeVersion.equals(currentVersion)) {
								newVersion = false;
							} else {
								newVersion = true;
								updateShared = true;
							}
						} else {
							newVersion = true;
							updateShared = true;
						}
					} else {
						newVersion = true;
						updateShared = true;
					}
					// On a new version, the current version string is stored and the market flags
					// and notify ids are dropped. After that, the next isAndroidMarketRestoring
					// sees neither flag and returns false, so the restore runs manually.
					if (updateShared) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(TouchyBooks.ON_UPDATE_VERSION, getResources().getString(R.string.touchy_books_version));
						editor.remove("market_sync");
						editor.remove("market_sync_running");
						editor.remove("restoring_notify_ids");
						editor.putLong("last_market_sync_running", System.currentTimeMillis());
						editor.commit();
					}
					return newVersion;
				}
				
				//This method figures out if the Market will send intents, so we don't have to.
				private boolean isAndroidMarketRestoring() {
					// Stays true only if market_sync is true, or if market_sync_running is true
					// and every listed product id has its own key. A running flag with no id list
					// also leaves it true.
					boolean marketRunning = true;
					SharedPreferences sharedPreferences = TouchyBooks.this.getApplication().getSharedPreferences("Resoring_Transactions_Preferences", Context.MODE_PRIVATE);
					if (!(sharedPreferences.contains("market_sync") && sharedPreferences.getBoolean("market_sync", true))) {
						if (sharedPreferences.contains("market_sync_running")) {
							boolean marketSyncRunning = sharedPreferences.getBoolean("market_sync_running", false);
							if (marketSyncRunning) {
								String aux = sharedPreferences.getString("restoring_notify_ids", null);
								String[] productIdList = null;
								if (aux != null && !aux.trim().equals("")) {
									// Ids are joined with '#'. For example, "a##b" splits into
									// "a", "" and "b", and the empty entry is skipped below.
									productIdList = aux.split("#");
								}
								if (productIdList != null) {
									int length = productIdList.length;
									for (int i=0; i<length; i++) {
										String productIdAux = productIdList[i];
										if (productIdAux != null && !productIdAux.equals("")) {
											// A listed product id with no preference key of its
											// own makes the result false.
											if (!sharedPreferences.contains(productIdAux)) {
												// we didn't receive the intent
												marketRunning = false;
												break;
											}
										}
									}
								}
							} else {
								marketRunning = false;
							}
						} else {
							marketRunning = false;
						}
					}
					// Writes opposite flag pairs. A true result sets market_sync, so the next
					// launch returns true at once. A false result sets market_sync_running, so the
					// next launch checks the notify ids instead.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// we remove it because we already obtained the necessary information
					editor.remove("restoring_notify_ids");
					if (marketRunning) {
						editor.putBoolean("market_sync", true);
						editor.putBoolean("market_sync_running", false);
					} else {
						editor.putBoolean("market_sync", false);
						editor.putBoolean("market_sync_running", true);
					}
					editor.commit();
					return marketRunning;
				}
				
				private void checkVersion(SharedPreferences touchyBooksPreference, int newVersion) {
					// The upgrade hook runs only when both codes are known and the new one is
					// higher. For example, stored 5 and new 6 runs it, while the first launch
					// (stored -1) skips it. The stored code is overwritten in every case.
					int currentVersion = touchyBooksPreference.getInt("version", -1);
					if (currentVersion != -1 && newVersion != -1 && currentVersion < newVersion) {
						//here we should do all updates
						updateSharedPreferences();
					}
					touchyBooksPreference.edit().putInt("version", newVersion).commit();
				}
				
				//Method where we take care of the updates
				private void updateSharedPreferences() {
				}
			};
			t.start();
			
		} catch (SecureIdNotFoundException e1) {
			// Logs the failure, then shows the dialog that ends the process.
			LogUtility.d(TouchyBooksPhone.LOG_PREFIX, TouchyBooks.LOG_PREFIX, "Ocurrio un erro al obtener el secureId");
			showDialog(ALERT_DIALOG_SECURE_ID_NOT_FOUND);
		} 
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 * 
	 * We must finish the activity to not allow back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing here also closes this screen once the worker thread has started the next
		// activity.
		finish();
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 
	 * We capture the Back key so that we can desactivate this behavior.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here; other keys get the default handling.
		boolean valor=true;
		// Back returns true without calling super, so it does nothing here.
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				valor=true;			
            	break;
			default:
				valor=super.onKeyDown(keyCode, event);
				break;
        }
        return valor;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than ALERT_DIALOG_SECURE_ID_NOT_FOUND yields null.
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch(id) {
		case ALERT_DIALOG_SECURE_ID_NOT_FOUND:
			builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.alertMessageSecureIdNotFound)
			       .setCancelable(false)
			       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                // The process exits after the dialog, because the app cannot go on
			                // without a device id.
			                System.exit(0);
			           }
			       });
			dialog = builder.create();
		}
		return dialog;
	}
	
	private void loadStoreId() {
		// Copies the store_id integer resource into the static field that analytics and other code
		// read.
		CoreConstants.STORE_ID=getResources().getInteger(R.integer.store_id);
	}
	
	/**
	 * Copies from into to in 1024-byte chunks and returns to. An empty source makes the first read
	 * return -1, so the loop never runs and to is left empty.
	 */
	private static File saveFile(File to, File from) throws IOException {
        InputStream inputStream = new FileInputStream(from);
        FileOutputStream fileOutputStreamFichero = new FileOutputStream(to);
        byte[] buffer = new byte[2 * 512];
        int bytesLeidos;
        FileOutputStream fileOutputStream = fileOutputStreamFichero;

        bytesLeidos = inputStream.read(buffer);
        
        if(bytesLeidos == 0) {
                throw new IOException("No bites url");
        }

        while (bytesLeidos > 0) {
                    fileOutputStream.write(buffer, 0, bytesLeidos);
                    bytesLeidos = inputStream.read(buffer);
        }

        fileOutputStream.close();
        inputStream.close();
        return to;    
    }
}
