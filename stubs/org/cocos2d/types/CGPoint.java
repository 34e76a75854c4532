// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.types;

public class CGPoint {
	private static final CGPoint ZERO = new CGPoint();

	public float x, y;

	public CGPoint() {
	}

	public static CGPoint ccp(float x, float y) {
		CGPoint p = new CGPoint();
		p.x = x;
		p.y = y;
		return p;
	}

	public static CGPoint make(float x, float y) {
		return ccp(x, y);
	}

	/** A new (0,0) on each call. */
	public static CGPoint zero() {
		return new CGPoint();
	}

	/** One shared (0,0): callers must not change it, setters copy it. */
	public static CGPoint getZero() {
		return ZERO;
	}

	public static void destroy() {
	}
}
