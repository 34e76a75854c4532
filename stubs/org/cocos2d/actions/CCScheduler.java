// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.cocos2d.nodes.CCDirector;

/**
 * Where time advances. Each tick(dt) steps the running actions, calls update(float) on each object
 * scheduled with scheduleUpdate, then lets the director switch to a scene that was asked for. The
 * director's driver ticks it on a device; tests call tick themselves.
 */
public class CCScheduler {
	private static CCScheduler sharedScheduler;

	private final LinkedHashMap<Object, Method> updates = new LinkedHashMap<Object, Method>();

	public static CCScheduler sharedScheduler() {
		if (sharedScheduler == null)
			sharedScheduler = new CCScheduler();
		return sharedScheduler;
	}

	public static void purgeSharedScheduler() {
		sharedScheduler = null;
	}

	/**
	 * The target's public update(float) is called on every tick until it is unscheduled. Priority and
	 * paused are not used: the engine schedules with 0 and false.
	 */
	public void scheduleUpdate(Object target, int priority, boolean paused) {
		if (updates.containsKey(target))
			return;
		try {
			updates.put(target, target.getClass().getMethod("update", float.class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void unscheduleUpdate(Object target) {
		updates.remove(target);
	}

	public void tick(float dt) {
		CCActionManager.sharedManager().update(dt);
		for (Object target : new ArrayList<Object>(updates.keySet())) {
			Method update = updates.get(target);
			if (update == null)
				continue;
			try {
				update.invoke(target, dt);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException)
					throw (RuntimeException) e.getCause();
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		CCDirector.setNextScene();
	}
}
