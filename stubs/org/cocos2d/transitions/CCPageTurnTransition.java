// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

/** The page would turn backwards for backwards = true; with nothing drawn, both are the same. */
public class CCPageTurnTransition extends CCTransitionScene {
	public static CCPageTurnTransition transition(float duration, CCScene scene, boolean backwards) {
		return new CCPageTurnTransition(duration, scene);
	}

	protected CCPageTurnTransition(float duration, CCScene scene) {
		super(duration, scene);
	}
}
