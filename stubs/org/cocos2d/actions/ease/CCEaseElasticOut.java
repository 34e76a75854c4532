// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseElasticOut extends CCEaseElastic {
	public static CCEaseElasticOut action(CCIntervalAction action) {
		return new CCEaseElasticOut(action);
	}

	protected CCEaseElasticOut(CCIntervalAction action) {
		super(action, 0.3f);
	}
}
