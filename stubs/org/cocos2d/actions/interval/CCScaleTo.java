// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Scales the target to the given x and y scales. */
public class CCScaleTo extends CCIntervalAction {
	protected final float endScaleX, endScaleY;
	protected float startScaleX, startScaleY, deltaX, deltaY;

	public static CCScaleTo action(float duration, float sx, float sy) {
		return new CCScaleTo(duration, sx, sy);
	}

	protected CCScaleTo(float duration, float sx, float sy) {
		super(duration);
		endScaleX = sx;
		endScaleY = sy;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startScaleX = target.getScaleX();
		startScaleY = target.getScaleY();
		deltaX = endScaleX - startScaleX;
		deltaY = endScaleY - startScaleY;
	}

	@Override
	public void update(float t) {
		target.setScaleX(startScaleX + deltaX * t);
		target.setScaleY(startScaleY + deltaY * t);
	}
}
