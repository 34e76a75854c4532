// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseExponentialOut extends CCEaseAction {
	public static CCEaseExponentialOut action(CCIntervalAction action) {
		return new CCEaseExponentialOut(action);
	}

	protected CCEaseExponentialOut(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		return t == 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
	}
}
