// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves the target by an offset. */
public class CCMoveBy extends CCMoveTo {
	private final CGPoint offset;

	public static CCMoveBy action(float duration, CGPoint offset) {
		return new CCMoveBy(duration, offset);
	}

	protected CCMoveBy(float duration, CGPoint offset) {
		super(duration, offset);
		this.offset = CGPoint.ccp(offset.x, offset.y);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		delta = CGPoint.ccp(offset.x, offset.y);
	}
}
