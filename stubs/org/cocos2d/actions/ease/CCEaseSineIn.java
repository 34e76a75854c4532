// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineIn extends CCEaseAction {
	public static CCEaseSineIn action(CCIntervalAction action) {
		return new CCEaseSineIn(action);
	}

	protected CCEaseSineIn(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		return 1 - (float) Math.cos(t * Math.PI / 2);
	}
}
