// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.protocols;

import org.cocos2d.types.ccColor3B;

/** Nodes with an opacity (0-255) and a colour. */
public interface CCRGBAProtocol {
	int getOpacity();

	void setOpacity(int opacity);

	ccColor3B getColor();

	void setColor(ccColor3B color);
}
