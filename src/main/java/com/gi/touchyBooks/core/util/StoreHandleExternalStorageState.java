package com.gi.touchyBooks.core.util;

import com.gi.androidutilities.util.storage.HandleExternalStorageState;

/**
 * The external storage state of the store and shelf screens, kept up to date by their
 * MonitorExternalStorage.
 */
public class StoreHandleExternalStorageState extends HandleExternalStorageState {
}
