// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.types;

/**
 * 2D affine transform, applied to a point as (a*x + c*y + tx, b*x + d*y + ty). The operations
 * return new transforms; translate, rotate and scale act before the given transform.
 */
public class CGAffineTransform {
	private final float a, b, c, d, tx, ty;

	private CGAffineTransform(float a, float b, float c, float d, float tx, float ty) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.tx = tx;
		this.ty = ty;
	}

	public static CGAffineTransform identity() {
		return new CGAffineTransform(1, 0, 0, 1, 0, 0);
	}

	/** First this, then t. */
	public CGAffineTransform concat(CGAffineTransform t) {
		return new CGAffineTransform(a * t.a + b * t.c, a * t.b + b * t.d, c * t.a + d * t.c,
				c * t.b + d * t.d, tx * t.a + ty * t.c + t.tx, tx * t.b + ty * t.d + t.ty);
	}

	public CGAffineTransform translate(float x, float y) {
		return new CGAffineTransform(1, 0, 0, 1, x, y).concat(this);
	}

	/** Counter-clockwise by the angle in radians. */
	public CGAffineTransform rotate(float radians) {
		float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
		return new CGAffineTransform(cos, sin, -sin, cos, 0, 0).concat(this);
	}

	public CGAffineTransform scale(float sx, float sy) {
		return new CGAffineTransform(sx, 0, 0, sy, 0, 0).concat(this);
	}

	public CGAffineTransform invert() {
		float det = a * d - b * c;
		return new CGAffineTransform(d / det, -b / det, -c / det, a / det,
				(c * ty - d * tx) / det, (b * tx - a * ty) / det);
	}

	public CGPoint apply(float x, float y) {
		return CGPoint.ccp(a * x + c * y + tx, b * x + d * y + ty);
	}
}
