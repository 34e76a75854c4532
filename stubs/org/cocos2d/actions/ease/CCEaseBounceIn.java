// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceIn extends CCEaseAction {
	public static CCEaseBounceIn action(CCIntervalAction action) {
		return new CCEaseBounceIn(action);
	}

	protected CCEaseBounceIn(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		return 1 - CCEaseBounceOut.bounce(1 - t);
	}
}
