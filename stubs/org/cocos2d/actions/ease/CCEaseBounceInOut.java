// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceInOut extends CCEaseAction {
	public static CCEaseBounceInOut action(CCIntervalAction action) {
		return new CCEaseBounceInOut(action);
	}

	protected CCEaseBounceInOut(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		return t < 0.5f ? (1 - CCEaseBounceOut.bounce(1 - 2 * t)) / 2 : (1 + CCEaseBounceOut.bounce(2 * t - 1)) / 2;
	}
}
