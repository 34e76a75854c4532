package com.gi.androidutilities.util.storage;

import android.os.Environment;
import android.os.StatFs;

public class MemoryStatus {

	/**
	 * Units of getSizeIn: 0 gigabytes, 1 megabytes, 2 kilobytes, 3 bytes.
	 */
	private static final int BYTES = 3;
	private static final long KILO = 1024;

	/**
	 * Free bytes on the external storage, or 0 when it is not mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/**
	 * The size in bytes expressed in the given unit, rounded down: getSizeIn(bytes, 1) is in
	 * megabytes and getSizeIn(bytes, 3) is the bytes themselves.
	 */
	public static long getSizeIn(long bytes, int unit) {
		long size = bytes;
		for (int i = unit; i < BYTES; i++) {
			size /= KILO;
		}
		return size;
	}
}
