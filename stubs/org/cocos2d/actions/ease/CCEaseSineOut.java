// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineOut extends CCEaseAction {
	public static CCEaseSineOut action(CCIntervalAction action) {
		return new CCEaseSineOut(action);
	}

	protected CCEaseSineOut(CCIntervalAction action) {
		super(action);
	}

	@Override
	protected float ease(float t) {
		return (float) Math.sin(t * Math.PI / 2);
	}
}
