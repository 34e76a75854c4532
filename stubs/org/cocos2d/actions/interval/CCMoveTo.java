// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves the target in a straight line to a position. */
public class CCMoveTo extends CCIntervalAction {
	private final CGPoint endPosition;
	protected CGPoint startPosition, delta;

	public static CCMoveTo action(float duration, CGPoint position) {
		return new CCMoveTo(duration, position);
	}

	protected CCMoveTo(float duration, CGPoint position) {
		super(duration);
		endPosition = CGPoint.ccp(position.x, position.y);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startPosition = target.getPosition();
		delta = CGPoint.ccp(endPosition.x - startPosition.x, endPosition.y - startPosition.y);
	}

	@Override
	public void update(float t) {
		target.setPosition(CGPoint.ccp(startPosition.x + delta.x * t, startPosition.y + delta.y * t));
	}
}
