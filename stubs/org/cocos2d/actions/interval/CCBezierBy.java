// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;

/** Moves the target along a cubic Bezier curve whose points are offsets from its start. */
public class CCBezierBy extends CCIntervalAction {
	protected final CCBezierConfig config;
	protected CGPoint startPosition, control1, control2, end;

	public static CCBezierBy action(float duration, CCBezierConfig config) {
		return new CCBezierBy(duration, config);
	}

	protected CCBezierBy(float duration, CCBezierConfig config) {
		super(duration);
		this.config = config;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startPosition = target.getPosition();
		control1 = config.controlPoint_1;
		control2 = config.controlPoint_2;
		end = config.endPosition;
	}

	@Override
	public void update(float t) {
		target.setPosition(CGPoint.ccp(startPosition.x + bezier(control1.x, control2.x, end.x, t),
				startPosition.y + bezier(control1.y, control2.y, end.y, t)));
	}

	/** The curve from 0 through b and c to d. */
	private static float bezier(float b, float c, float d, float t) {
		float u = 1 - t;
		return 3 * t * u * u * b + 3 * t * t * u * c + t * t * t * d;
	}
}
