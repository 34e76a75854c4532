// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBackOut extends CCEaseAction {
	public static CCEaseBackOut action(CCIntervalAction action) {
		return new CCEaseBackOut(action);
	}

	protected CCEaseBackOut(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		t -= 1;
		return t * t * (2.70158f * t + 1.70158f) + 1;
	}
}
