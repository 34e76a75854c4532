// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

/** Multiplies the target's x and y scales by the given factors. */
public class CCScaleBy extends CCScaleTo {
	public static CCScaleBy action(float duration, float sx, float sy) {
		return new CCScaleBy(duration, sx, sy);
	}

	protected CCScaleBy(float duration, float sx, float sy) {
		super(duration, sx, sy);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		deltaX = startScaleX * endScaleX - startScaleX;
		deltaY = startScaleY * endScaleY - startScaleY;
	}
}
