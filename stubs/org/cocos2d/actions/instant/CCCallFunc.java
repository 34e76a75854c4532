// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

/**
 * Calls a public no-argument method of an object, found by its name, when the action starts. A
 * missing method is reported once and the action does nothing.
 */
public class CCCallFunc extends CCFiniteTimeAction {
	private final Object callbackTarget;
	private Method method;

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	protected CCCallFunc(Object target, String selector) {
		callbackTarget = target;
		try {
			method = target.getClass().getMethod(selector);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		execute();
	}

	/** An unchecked exception of the callback reaches the caller; a checked one is printed. */
	private void execute() {
		if (method == null)
			return;
		try {
			method.invoke(callbackTarget);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public void step(float dt) {
	}

	@Override
	public void update(float t) {
	}
}
