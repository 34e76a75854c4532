// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseElasticInOut extends CCEaseElastic {
	public static CCEaseElasticInOut action(CCIntervalAction action) {
		return new CCEaseElasticInOut(action);
	}

	protected CCEaseElasticInOut(CCIntervalAction action) {
		super(action, 0.3f);
	}

	@Override
	protected float ease(float t) {
		return t < 0.5f ? (1 - elasticOut(1 - 2 * t)) / 2 : (1 + elasticOut(2 * t - 1)) / 2;
	}
}
