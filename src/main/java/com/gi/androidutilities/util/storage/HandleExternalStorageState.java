package com.gi.androidutilities.util.storage;

/**
 * Holds the external storage state that MonitorExternalStorage reports.
 */
public abstract class HandleExternalStorageState {
	protected boolean mExternalStorageAvailable;
	protected boolean mExternalStorageWriteable;

	/**
	 * Called by MonitorExternalStorage when it starts watching and on every change.
	 */
	public void handleExternalStorageState(boolean available, boolean writeable) {
		mExternalStorageAvailable = available;
		mExternalStorageWriteable = writeable;
	}

	public boolean ismExternalStorageAvailable() {
		return mExternalStorageAvailable;
	}

	public boolean ismExternalStorageWriteable() {
		return mExternalStorageWriteable;
	}
}
