// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.types;

public class CGSize {
	public float width, height;

	public static CGSize make(float width, float height) {
		CGSize s = new CGSize();
		s.width = width;
		s.height = height;
		return s;
	}

	public static CGSize zero() {
		return new CGSize();
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
