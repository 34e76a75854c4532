// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.protocols;

import org.cocos2d.opengl.CCTexture2D;

/** Nodes that show a texture. */
public interface CCTextureProtocol {
	CCTexture2D getTexture();

	void setTexture(CCTexture2D texture);
}
