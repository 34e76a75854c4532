// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.nodes;

import java.util.ArrayList;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCTextureProtocol;

/** A node holding one texture for many sprites; the capacity is only a hint. */
public class CCSpriteSheet extends CCNode implements CCTextureProtocol {
	protected ArrayList<CCSprite> descendants_ = new ArrayList<CCSprite>();
	private CCTexture2D texture;

	/** Loads the image from the assets; a missing image leaves the texture null. */
	public CCSpriteSheet(String fileImage, int capacity) {
		this(CCTextureCache.sharedTextureCache().addImage(fileImage), capacity);
	}

	public CCSpriteSheet(CCTexture2D texture, int capacity) {
		this.texture = texture;
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}
}
