// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

/**
 * Runs an inner interval action over the same duration with its time bent by a curve: ease(0) = 0
 * and ease(1) = 1. This base class keeps the time as it is.
 */
public class CCEaseAction extends CCIntervalAction {
	protected final CCIntervalAction other;

	public static CCEaseAction action(CCIntervalAction action) {
		return new CCEaseAction(action);
	}

	protected CCEaseAction(CCIntervalAction action) {
		super(action.getDuration());
		other = action;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		other.start(aTarget);
	}

	@Override
	public void update(float t) {
		other.update(ease(t));
	}

	protected float ease(float t) {
		return t;
	}

	@Override
	public void stop() {
		other.stop();
		super.stop();
	}
}
