// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.types;

public class CCBezierConfig {
	public CGPoint endPosition, controlPoint_1, controlPoint_2;
}
