// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs an action a number of times in a row. */
public class CCRepeat extends CCIntervalAction {
	private final CCFiniteTimeAction other;
	private final int times;
	private int done;

	public static CCRepeat action(CCFiniteTimeAction action, int times) {
		return new CCRepeat(action, times);
	}

	protected CCRepeat(CCFiniteTimeAction action, int times) {
		super(action.getDuration() * times);
		other = action;
		this.times = times;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		done = 0;
		other.start(aTarget);
	}

	@Override
	public void update(float t) {
		float runs = t * times;
		while (done < times && runs >= done + 1) {
			other.update(1);
			other.stop();
			done++;
			if (done < times)
				other.start(target);
		}
		if (done < times)
			other.update(runs - done);
	}

	@Override
	public void stop() {
		if (done < times)
			other.stop();
		super.stop();
	}
}
