// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBackIn extends CCEaseAction {
	public static CCEaseBackIn action(CCIntervalAction action) {
		return new CCEaseBackIn(action);
	}

	protected CCEaseBackIn(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		return t * t * (2.70158f * t - 1.70158f);
	}
}
