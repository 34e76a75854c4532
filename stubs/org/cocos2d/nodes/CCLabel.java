// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.nodes;

import org.cocos2d.types.CGSize;

/** A text in a box of the given size; the text itself is not rendered. */
public class CCLabel extends CCSprite {
	public enum TextAlignment {
		LEFT, CENTER, RIGHT
	}

	protected CCLabel(CharSequence text, CGSize dimensions, TextAlignment alignment,
			String fontName, float fontSize) {
		setContentSize(dimensions);
	}
}
