// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBackInOut extends CCEaseAction {
	public static CCEaseBackInOut action(CCIntervalAction action) {
		return new CCEaseBackInOut(action);
	}

	protected CCEaseBackInOut(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		float s = 1.70158f * 1.525f, u = 2 * t;
		if (u < 1)
			return u * u * ((s + 1) * u - s) / 2;
		u -= 2;
		return (u * u * ((s + 1) * u + s) + 2) / 2;
	}
}
