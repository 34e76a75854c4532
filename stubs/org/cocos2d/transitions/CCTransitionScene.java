// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.transitions;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

/**
 * A scene that goes from the running scene (the out scene) to a new one (the in scene) over a
 * duration. Entering it enters the in scene; after the duration it asks the director for the in
 * scene, and on exit the out scene exits. Nothing is drawn, so the kinds differ only in name.
 */
public class CCTransitionScene extends CCScene {
	private final float duration;
	private final CCScene inScene;
	private CCScene outScene;

	protected CCTransitionScene(float duration, CCScene inScene) {
		this.duration = duration;
		this.inScene = inScene;
	}

	public CCScene getInScene() {
		return inScene;
	}

	/** The director sets the scene that was running when the transition took over. */
	public void setOutScene(CCScene outScene) {
		this.outScene = outScene;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		inScene.onEnter();
		runAction(CCSequence.actions(CCDelayTime.action(duration), CCCallFunc.action(this, "finish")));
	}

	public void finish() {
		CCDirector.sharedDirector().replaceScene(inScene);
	}

	@Override
	public void onExit() {
		super.onExit();
		if (outScene != null)
			outScene.onExit();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (outScene != null)
			outScene.cleanup();
	}
}
