// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Rotates the target to an angle in degrees, the short way round. */
public class CCRotateTo extends CCIntervalAction {
	private final float angle;
	private float startAngle, diff;

	public static CCRotateTo action(float duration, float angle) {
		return new CCRotateTo(duration, angle);
	}

	protected CCRotateTo(float duration, float angle) {
		super(duration);
		this.angle = angle;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startAngle = target.getRotation() % 360;
		diff = (angle - startAngle) % 360;
		if (diff > 180)
			diff -= 360;
		else if (diff < -180)
			diff += 360;
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + diff * t);
	}
}
