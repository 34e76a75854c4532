// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/**
 * An action on a node. The action manager starts it, steps it each tick until it is done, then
 * stops it. The same instance may be started again: start resets its progress.
 */
public abstract class CCAction {
	protected CCNode target;

	public void start(CCNode aTarget) {
		target = aTarget;
	}

	public void stop() {
		target = null;
	}

	public abstract boolean isDone();

	/** Advances by dt seconds. */
	public abstract void step(float dt);

	public CCNode getTarget() {
		return target;
	}
}
