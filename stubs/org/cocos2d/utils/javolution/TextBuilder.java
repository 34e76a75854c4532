// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.utils.javolution;

/** Holds no state here: destroy() has nothing to release. */
public class TextBuilder {
	public static void destroy() {
	}
}
