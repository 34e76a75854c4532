// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * A part of a texture, with the size of the untrimmed image it stands for. Whether it is rotated in
 * the texture is not kept: nothing is drawn.
 */
public class CCSpriteFrame {
	CCTexture2D texture;
	CGRect rect;
	CGPoint offset;
	CGSize originalSize;

	public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, boolean rotated,
			CGPoint offset, CGSize originalSize) {
		CCSpriteFrame f = new CCSpriteFrame();
		f.texture = texture;
		f.rect = CGRect.make(rect);
		f.offset = CGPoint.ccp(offset.x, offset.y);
		f.originalSize = CGSize.make(originalSize.width, originalSize.height);
		return f;
	}

	/** The frame's own rect, not a copy. */
	public CGRect getRectRef() {
		return rect;
	}

	public CGPoint getOffset() {
		return CGPoint.ccp(offset.x, offset.y);
	}
}
