package com.gi.cocos2dgenera.actions.interval;

import java.util.ArrayList;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

/**
 * Shows the frames of an animation one after another over the given duration, whatever the
 * animation's own delay. When asked, the frame the sprite showed before is restored at the end,
 * through displayedFrame (GISprite keeps its original size in it).
 */
public class CCAnimateGenera extends CCIntervalAction {
	private CCAnimation animation;
	private boolean restoreOriginalFrame;
	private CCSpriteFrame originalFrame;
	private int frameIndex;

	public static CCAnimateGenera action(float duration, CCAnimation animation, boolean restoreOriginalFrame) {
		return new CCAnimateGenera(duration, animation, restoreOriginalFrame);
	}

	protected CCAnimateGenera(float duration, CCAnimation animation, boolean restoreOriginalFrame) {
		super(duration);
		this.animation = animation;
		this.restoreOriginalFrame = restoreOriginalFrame;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		frameIndex = -1;
		originalFrame = null;
		if (restoreOriginalFrame && aTarget instanceof CCSprite) {
			originalFrame = ((CCSprite) aTarget).displayedFrame();
		}
	}

	@Override
	public void update(float t) {
		ArrayList<CCSpriteFrame> frames = animation.frames();
		if (!(getTarget() instanceof CCSprite) || frames.isEmpty()) {
			return;
		}
		int index = Math.min((int) (t * frames.size()), frames.size() - 1);
		if (index != frameIndex) {
			frameIndex = index;
			if (frames.get(index) != null) {
				((CCSprite) getTarget()).setDisplayFrame(frames.get(index));
			}
		}
	}

	@Override
	public void stop() {
		if (originalFrame != null && getTarget() instanceof CCSprite) {
			((CCSprite) getTarget()).setDisplayFrame(originalFrame);
		}
		super.stop();
	}
}
