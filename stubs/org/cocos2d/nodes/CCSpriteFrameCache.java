// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.nodes;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.utils.PlistParser;

/**
 * Sprite frames by name, read from sprite-sheet plists: "frames" maps each frame name to its
 * rect, offset and original size, in the layout that metadata/format (0 to 3) names.
 */
public class CCSpriteFrameCache {
	private static CCSpriteFrameCache sharedSpriteFrameCache;

	private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		if (sharedSpriteFrameCache == null)
			sharedSpriteFrameCache = new CCSpriteFrameCache();
		return sharedSpriteFrameCache;
	}

	public static void purgeSharedSpriteFrameCache() {
		sharedSpriteFrameCache = null;
	}

	public static CCSpriteFrame spriteFrameByName(String name) {
		return sharedSpriteFrameCache().getSpriteFrame(name);
	}

	/** Null when there is no frame of that name. */
	public CCSpriteFrame getSpriteFrame(String name) {
		return frames.get(name);
	}

	/**
	 * A plist in the assets, with its texture beside it under the same name ending in .png. A
	 * plist that cannot be read adds no frame.
	 */
	public void addSpriteFrames(String plistPath) {
		HashMap<String, Object> plist;
		try {
			plist = PlistParser.parse(plistPath);
		} catch (RuntimeException e) {
			Log.e(CCSpriteFrameCache.class.getSimpleName(), "Cannot read " + plistPath + ": " + e);
			return;
		}
		String texturePath = plistPath.replaceAll("\\.plist$", "") + ".png";
		addSpriteFrames(plist, CCTextureCache.sharedTextureCache().addImage(texturePath));
	}

	@SuppressWarnings("unchecked")
	public void addSpriteFrames(HashMap<String, Object> plist, CCTexture2D texture) {
		Map<String, Object> metadata = (Map<String, Object>) plist.get("metadata");
		int format = 0;
		if (metadata != null && metadata.get("format") != null)
			format = ((Number) metadata.get("format")).intValue();
		Map<String, Object> frameDicts = (Map<String, Object>) plist.get("frames");
		for (Map.Entry<String, Object> entry : frameDicts.entrySet()) {
			Map<String, Object> d = (Map<String, Object>) entry.getValue();
			CGRect rect;
			CGPoint offset;
			CGSize originalSize;
			boolean rotated = false;
			if (format == 0) {
				rect = CGRect.make(number(d, "x"), number(d, "y"), number(d, "width"), number(d, "height"));
				offset = CGPoint.ccp(number(d, "offsetX"), number(d, "offsetY"));
				originalSize = CGSize.make(Math.abs(number(d, "originalWidth")),
						Math.abs(number(d, "originalHeight")));
			} else if (format == 3) {
				float[] size = numbers(d.get("spriteSize"));
				float[] position = numbers(d.get("textureRect"));
				rect = CGRect.make(position[0], position[1], size[0], size[1]);
				float[] o = numbers(d.get("spriteOffset"));
				offset = CGPoint.ccp(o[0], o[1]);
				float[] s = numbers(d.get("spriteSourceSize"));
				originalSize = CGSize.make(s[0], s[1]);
				rotated = Boolean.TRUE.equals(d.get("textureRotated"));
			} else {
				float[] r = numbers(d.get("frame"));
				rect = CGRect.make(r[0], r[1], r[2], r[3]);
				float[] o = numbers(d.get("offset"));
				offset = CGPoint.ccp(o[0], o[1]);
				float[] s = numbers(d.get("sourceSize"));
				originalSize = CGSize.make(s[0], s[1]);
				rotated = Boolean.TRUE.equals(d.get("rotated"));
			}
			frames.put(entry.getKey(), CCSpriteFrame.frame(texture, rect, rotated, offset, originalSize));
		}
	}

	private static float number(Map<String, Object> d, String key) {
		return Float.parseFloat(d.get(key).toString());
	}

	/** The numbers of a string such as "{{1,2},{3,4}}", in order. */
	private static float[] numbers(Object text) {
		String[] parts = text.toString().replaceAll("[{}\\s]", "").split(",");
		float[] values = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Float.parseFloat(parts[i]);
		return values;
	}
}
