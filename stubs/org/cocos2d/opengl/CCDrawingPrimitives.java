// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.opengl;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CGPoint;

/** Debug outlines: with no GL nothing is drawn. */
public class CCDrawingPrimitives {
	public static void ccDrawPoly(GL10 gl, CGPoint[] vertices, int count, boolean closed) {
	}

	public static void ccDrawPoint(GL10 gl, CGPoint point) {
	}
}
