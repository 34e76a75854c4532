// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;

/** Moves the target along a cubic Bezier curve whose points are absolute positions. */
public class CCBezierTo extends CCBezierBy {
	public static CCBezierTo action(float duration, CCBezierConfig config) {
		return new CCBezierTo(duration, config);
	}

	protected CCBezierTo(float duration, CCBezierConfig config) {
		super(duration, config);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		control1 = relative(config.controlPoint_1);
		control2 = relative(config.controlPoint_2);
		end = relative(config.endPosition);
	}

	private CGPoint relative(CGPoint p) {
		return CGPoint.ccp(p.x - startPosition.x, p.y - startPosition.y);
	}
}
