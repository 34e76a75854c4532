// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseExponentialIn extends CCEaseAction {
	public static CCEaseExponentialIn action(CCIntervalAction action) {
		return new CCEaseExponentialIn(action);
	}

	protected CCEaseExponentialIn(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		return t == 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
	}
}
