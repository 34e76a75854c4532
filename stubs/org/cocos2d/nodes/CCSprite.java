// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.protocols.CCTextureProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * A node showing a texture or a sprite frame: its content size is the texture's or the frame's
 * original size. Anchored at its centre; opacity 255 and white until changed. A missing texture or
 * frame throws NullPointerException from the constructor.
 */
public class CCSprite extends CCNode implements CCRGBAProtocol, CCTextureProtocol {
	private CCTexture2D texture;
	private CGRect textureRect = CGRect.make(0, 0, 0, 0);
	private int opacity = 255;
	private ccColor3B color = ccColor3B.ccc3(255, 255, 255);

	public CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	/** Loads the image from the assets through the texture cache. */
	public CCSprite(String imagePath) {
		this(CCTextureCache.sharedTextureCache().addImage(imagePath));
	}

	/** The frame of that name in the sprite frame cache. */
	public CCSprite(String frameName, boolean isFrame) {
		this(CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(frameName));
	}

	public CCSprite(CCSpriteFrame frame) {
		this();
		if (frame == null)
			throw new NullPointerException("no sprite frame");
		setDisplayFrame(frame);
	}

	public CCSprite(CCTexture2D texture) {
		this();
		if (texture == null)
			throw new NullPointerException("no texture");
		CGSize size = texture.getContentSize();
		this.texture = texture;
		textureRect = CGRect.make(0, 0, size.width, size.height);
		setContentSize(size);
	}

	/** Shows the frame and takes its original size; a null frame changes nothing. */
	public void setDisplayFrame(CCSpriteFrame frame) {
		if (frame == null)
			return;
		texture = frame.texture;
		textureRect = CGRect.make(frame.rect);
		setContentSize(frame.originalSize);
	}

	public CCSpriteFrame displayedFrame() {
		return CCSpriteFrame.frame(texture, textureRect, false, CGPoint.zero(), getContentSize());
	}

	/** Keeps the content size. */
	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public CGRect getTextureRect() {
		return CGRect.make(textureRect);
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public ccColor3B getColor() {
		return ccColor3B.ccc3(color.r, color.g, color.b);
	}

	public void setColor(ccColor3B color) {
		this.color = ccColor3B.ccc3(color.r, color.g, color.b);
	}

	public static void destroy() {
	}
}
