// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.base;

/** An action that ends: instant ones at once, interval ones after their duration. */
public abstract class CCFiniteTimeAction extends CCAction {
	protected float duration;

	/** Applies the state at t, from 0 (start) to 1 (end). */
	public abstract void update(float t);

	public float getDuration() {
		return duration;
	}
}
