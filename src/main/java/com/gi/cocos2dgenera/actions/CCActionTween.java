package com.gi.cocos2dgenera.actions;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

/**
 * Moves a named float property of its target from one value to another over the duration. The
 * property is set through the target's setter: key "opacity" calls setOpacity, with the value
 * converted to the setter's number type.
 */
public class CCActionTween extends CCIntervalAction {
	private static final List<Class<?>> NUMBER_TYPES = Arrays.<Class<?>>asList(float.class, Float.class, double.class,
			Double.class, int.class, Integer.class);

	protected String key;
	protected float from;
	protected float to;
	protected float delta;
	/** The target's number setter of key, found when the action starts; null if it has none. */
	private Method setter;

	public static CCActionTween actionWithDuration(float duration, String key, float from, float to) {
		return new CCActionTween(duration, key, from, to);
	}

	protected CCActionTween(float duration, String key, float from, float to) {
		super(duration);
		this.key = key;
		this.from = from;
		this.to = to;
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		delta = to - from;
		setter = null;
		String name = "set" + key.substring(0, 1).toUpperCase() + key.substring(1);
		for (Method method : aTarget.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == 1
					&& NUMBER_TYPES.contains(method.getParameterTypes()[0])) {
				setter = method;
				return;
			}
		}
		Log.e(CCActionTween.class.getSimpleName(), "No number setter " + name);
	}

	@Override
	public void update(float t) {
		if (setter == null) {
			return;
		}
		float value = to - delta * (1 - t);
		Class<?> type = setter.getParameterTypes()[0];
		try {
			if (type == float.class || type == Float.class) {
				setter.invoke(getTarget(), value);
			} else if (type == double.class || type == Double.class) {
				setter.invoke(getTarget(), (double) value);
			} else {
				setter.invoke(getTarget(), Math.round(value));
			}
		} catch (Exception e) {
			Log.e(CCActionTween.class.getSimpleName(), setter.getName() + ": " + e);
		}
	}
}
