// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/** Runs its actions one after the other; it lasts the sum of their durations. */
public class CCSequence extends CCIntervalAction {
	private final CCFiniteTimeAction[] actions;
	private int current;

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return new CCSequence(all);
	}

	protected CCSequence(CCFiniteTimeAction[] actions) {
		super(totalDuration(actions));
		this.actions = actions;
	}

	private static float totalDuration(CCFiniteTimeAction[] actions) {
		float sum = 0;
		for (CCFiniteTimeAction a : actions)
			sum += a.getDuration();
		return sum;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		current = -1;
	}

	/** Ends each action whose time is past and starts the next, then updates the current one. */
	@Override
	public void update(float t) {
		float now = t * duration;
		if (current < 0) {
			current = 0;
			actions[0].start(target);
		}
		float begin = 0;
		for (int i = 0; i < current; i++)
			begin += actions[i].getDuration();
		while (true) {
			CCFiniteTimeAction a = actions[current];
			float d = a.getDuration();
			if (current == actions.length - 1 || now < begin + d) {
				a.update(d > 0 ? Math.min(1, Math.max(0, (now - begin) / d)) : 1);
				return;
			}
			a.update(1);
			a.stop();
			begin += d;
			current++;
			actions[current].start(target);
		}
	}

	@Override
	public void stop() {
		if (current >= 0 && current < actions.length)
			actions[current].stop();
		super.stop();
	}
}
