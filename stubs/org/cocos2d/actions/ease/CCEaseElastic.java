// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

/** Elastic ease: overshoots the end and settles on it, swinging with the period (0.3 by default). */
public class CCEaseElastic extends CCEaseAction {
	protected final float period;

	public static CCEaseElastic action(CCIntervalAction action) {
		return new CCEaseElastic(action, 0.3f);
	}

	public static CCEaseElastic action(CCIntervalAction action, float period) {
		return new CCEaseElastic(action, period);
	}

	protected CCEaseElastic(CCIntervalAction action, float period) {
		super(action);
		this.period = period;
	}

	@Override
	protected float ease(float t) {
		return elasticOut(t);
	}

	protected float elasticOut(float t) {
		if (t == 0 || t == 1)
			return t;
		return (float) (Math.pow(2, -10 * t) * Math.sin((t - period / 4) * 2 * Math.PI / period)) + 1;
	}
}
