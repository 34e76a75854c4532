package com.gi.androidutilities.util.storage;

import android.graphics.Bitmap;

/**
 * A bitmap fitted into a box, with the offset (x, y) that centres it there.
 */
public class AspectRatioBitmap {
	public Bitmap bitmap;
	public int x;
	public int y;
}
