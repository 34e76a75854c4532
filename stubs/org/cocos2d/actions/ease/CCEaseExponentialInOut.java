// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseExponentialInOut extends CCEaseAction {
	public static CCEaseExponentialInOut action(CCIntervalAction action) {
		return new CCEaseExponentialInOut(action);
	}

	protected CCEaseExponentialInOut(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		if (t == 0 || t == 1)
			return t;
		return t < 0.5f ? (float) Math.pow(2, 20 * t - 10) / 2 : (2 - (float) Math.pow(2, 10 - 20 * t)) / 2;
	}
}
