// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/**
 * An action that lasts its duration. The first step after start applies t = 0; each later step adds
 * dt to the elapsed time and applies elapsed / duration, up to 1, when the action is done.
 */
public class CCIntervalAction extends CCFiniteTimeAction {
	private static final float EPSILON = 1.0e-7f;

	protected float elapsed;
	private boolean firstTick;

	protected CCIntervalAction(float duration) {
		// A zero duration would divide by zero; such an action ends on its second step.
		this.duration = duration > 0 ? duration : EPSILON;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		elapsed = 0;
		firstTick = true;
	}

	@Override
	public void step(float dt) {
		if (firstTick)
			firstTick = false;
		else
			elapsed += dt;
		update(Math.min(1, elapsed / duration));
	}

	@Override
	public boolean isDone() {
		return elapsed >= duration;
	}

	@Override
	public void update(float t) {
	}

	public float getElapsed() {
		return elapsed;
	}
}
