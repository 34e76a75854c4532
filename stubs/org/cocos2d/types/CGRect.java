// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public static CGRect make(float x, float y, float width, float height) {
		CGRect r = new CGRect();
		r.origin = CGPoint.ccp(x, y);
		r.size = CGSize.make(width, height);
		return r;
	}

	/** Copies the values, so the rect shares nothing with its arguments. */
	public static CGRect make(CGPoint origin, CGSize size) {
		return make(origin.x, origin.y, size.width, size.height);
	}

	public static CGRect make(CGRect rect) {
		return make(rect.origin, rect.size);
	}

	public static boolean equalToRect(CGRect a, CGRect b) {
		return a.origin.x == b.origin.x && a.origin.y == b.origin.y
				&& a.size.width == b.size.width && a.size.height == b.size.height;
	}

	/** The left and bottom edges are inside, the right and top edges are not. */
	public static boolean containsPoint(CGRect r, CGPoint p) {
		return p.x >= r.origin.x && p.y >= r.origin.y
				&& p.x < r.origin.x + r.size.width && p.y < r.origin.y + r.size.height;
	}

	/** Rects that only touch at an edge intersect. */
	public static boolean intersects(CGRect a, CGRect b) {
		return a.origin.x <= b.origin.x + b.size.width && b.origin.x <= a.origin.x + a.size.width
				&& a.origin.y <= b.origin.y + b.size.height && b.origin.y <= a.origin.y + a.size.height;
	}

	public static float width(CGRect r) {
		return r.size.width;
	}

	public static float height(CGRect r) {
		return r.size.height;
	}

	public static void destroy() {
	}
}
