package com.gi.androidutilities.util.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

/**
 * Reports the external storage state to a HandleExternalStorageState: once when watching
 * starts, and again each time the storage is mounted or removed.
 */
public class MonitorExternalStorage {
	private final Context context;
	private final HandleExternalStorageState handleExternalStorageState;
	private BroadcastReceiver externalStorageReceiver;

	public MonitorExternalStorage(Context context, HandleExternalStorageState handleExternalStorageState) {
		this.context = context;
		this.handleExternalStorageState = handleExternalStorageState;
	}

	/**
	 * Callers start on create and again on resume, so a second start only refreshes the state.
	 */
	public void startWatchingExternalStorage() {
		if (externalStorageReceiver == null) {
			externalStorageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updateExternalStorageState();
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addDataScheme("file");
			context.registerReceiver(externalStorageReceiver, filter);
		}
		updateExternalStorageState();
	}

	/**
	 * Does nothing when not watching.
	 */
	public void stopWatchingExternalStorage() {
		if (externalStorageReceiver != null) {
			context.unregisterReceiver(externalStorageReceiver);
			externalStorageReceiver = null;
		}
	}

	private void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		boolean available = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
		boolean writeable = Environment.MEDIA_MOUNTED.equals(state);
		handleExternalStorageState.handleExternalStorageState(available, writeable);
	}
}
