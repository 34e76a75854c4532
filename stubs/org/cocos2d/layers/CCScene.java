// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/** The root of what the director runs: screen-sized, its anchor only the centre of scaling. */
public class CCScene extends CCNode {
	public static CCScene node_2() {
		return new CCScene();
	}

	protected CCScene() {
		relativeAnchorPoint_ = false;
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(CCDirector.sharedDirector().winSize());
	}
}
