// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

/** Time raised to a rate: slow start for a rate above 1 (2 when none is given). */
public class CCEaseRateAction extends CCEaseAction {
	private final float rate;

	public static CCEaseRateAction action(CCIntervalAction action) {
		return new CCEaseRateAction(action, 2);
	}

	public static CCEaseRateAction action(CCIntervalAction action, float rate) {
		return new CCEaseRateAction(action, rate);
	}

	protected CCEaseRateAction(CCIntervalAction action, float rate) {
		super(action);
		this.rate = rate;
	}

	@Override
	protected float ease(float t) {
		return (float) Math.pow(t, rate);
	}
}
