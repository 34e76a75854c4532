// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/**
 * Keeps each node's running actions, from runAction until they are done or stopped, and steps
 * them on each scheduler tick unless the node is paused (not running). A node has an entry in
 * targets only while it has actions.
 */
public class CCActionManager {
	private static CCActionManager sharedManager;

	public final LinkedHashMap<CCNode, HashElement> targets = new LinkedHashMap<CCNode, HashElement>();

	public static class HashElement {
		public final ArrayList<CCAction> actions = new ArrayList<CCAction>();
		boolean paused;
	}

	public static CCActionManager sharedManager() {
		if (sharedManager == null)
			sharedManager = new CCActionManager();
		return sharedManager;
	}

	public static void destroy() {
		sharedManager = null;
	}

	/** Registers the action, then starts it: an instant action acts here, within the call. */
	public void addAction(CCAction action, CCNode target, boolean paused) {
		HashElement element = targets.get(target);
		if (element == null) {
			element = new HashElement();
			element.paused = paused;
			targets.put(target, element);
		}
		if (!element.actions.contains(action))
			element.actions.add(action);
		action.start(target);
	}

	public void removeAction(CCAction action, CCNode target) {
		HashElement element = targets.get(target);
		if (element != null) {
			element.actions.remove(action);
			if (element.actions.isEmpty())
				targets.remove(target);
		}
	}

	public void removeAllActions(CCNode target) {
		targets.remove(target);
	}

	public void pauseTarget(CCNode target) {
		HashElement element = targets.get(target);
		if (element != null)
			element.paused = true;
	}

	public void resumeTarget(CCNode target) {
		HashElement element = targets.get(target);
		if (element != null)
			element.paused = false;
	}

	/**
	 * Steps every action of every unpaused node; a done action is stopped and leaves the manager.
	 * Actions may run, stop or replace actions and scenes while this goes on: it works on copies
	 * and skips what was removed meanwhile.
	 */
	public void update(float dt) {
		for (CCNode target : new ArrayList<CCNode>(targets.keySet())) {
			HashElement element = targets.get(target);
			if (element == null || element.paused)
				continue;
			for (CCAction action : new ArrayList<CCAction>(element.actions)) {
				if (!element.actions.contains(action))
					continue;
				action.step(dt);
				if (action.isDone() && element.actions.contains(action)) {
					action.stop();
					removeAction(action, target);
				}
			}
		}
	}
}
