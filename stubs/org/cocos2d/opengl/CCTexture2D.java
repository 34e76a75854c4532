// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

import org.cocos2d.types.CGSize;

/** An image's size: nothing is uploaded, and the bitmap is not kept. */
public class CCTexture2D {
	private float width, height;

	public void initWithImage(Bitmap image) {
		width = image.getWidth();
		height = image.getHeight();
	}

	public CGSize getContentSize() {
		return CGSize.make(width, height);
	}

	/** With no GL upload there is no pixel format to apply. */
	public static void setDefaultAlphaPixelFormat(Bitmap.Config format) {
	}
}
