// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

/**
 * Textures by path, loaded once: decoded to learn their size. An image that cannot be read gives
 * null and is tried again next time.
 */
public class CCTextureCache {
	private static CCTextureCache sharedTextureCache;

	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		if (sharedTextureCache == null)
			sharedTextureCache = new CCTextureCache();
		return sharedTextureCache;
	}

	public static void purgeSharedTextureCache() {
		sharedTextureCache = null;
	}

	/** An image in the assets of CCDirector.theApp. */
	public synchronized CCTexture2D addImage(String assetPath) {
		CCTexture2D texture = textures.get(assetPath);
		if (texture == null) {
			try {
				InputStream in = CCDirector.theApp.getAssets().open(assetPath);
				texture = texture(BitmapFactory.decodeStream(in), assetPath);
				in.close();
			} catch (IOException e) {
				return null;
			}
		}
		return texture;
	}

	/** An image file. */
	public synchronized CCTexture2D addImageExternal(String filePath) {
		CCTexture2D texture = textures.get(filePath);
		if (texture == null && new File(filePath).isFile())
			texture = texture(BitmapFactory.decodeFile(filePath), filePath);
		return texture;
	}

	private CCTexture2D texture(Bitmap image, String path) {
		if (image == null)
			return null;
		CCTexture2D texture = new CCTexture2D();
		texture.initWithImage(image);
		image.recycle();
		textures.put(path, texture);
		return texture;
	}
}
