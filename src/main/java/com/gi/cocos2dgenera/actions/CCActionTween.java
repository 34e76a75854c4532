package com.gi.cocos2dgenera.actions;

import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

/**
 * Moves a named float property of its target from one value to another over the duration. The
 * property is set through the target's setter: key "opacity" calls setOpacity, with the value
 * converted to the setter's number type.
 */
public class CCActionTween extends CCIntervalAction {
	protected String key;
	protected float from;
	protected float to;
	protected float delta;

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
	}

	@Override
	public void update(float t) {
		float value = to - delta * (1 - t);
		String setter = "set" + key.substring(0, 1).toUpperCase() + key.substring(1);
		for (Method method : getTarget().getClass().getMethods()) {
			if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
				Class<?> type = method.getParameterTypes()[0];
				try {
					if (type == float.class || type == Float.class) {
						method.invoke(getTarget(), value);
					} else if (type == double.class || type == Double.class) {
						method.invoke(getTarget(), (double) value);
					} else if (type == int.class || type == Integer.class) {
						method.invoke(getTarget(), Math.round(value));
					} else {
						continue;
					}
					return;
				} catch (Exception e) {
					Log.e(CCActionTween.class.getSimpleName(), setter + ": " + e);
					return;
				}
			}
		}
		Log.e(CCActionTween.class.getSimpleName(), "No number setter " + setter);
	}

	@Override
	public CCActionTween copy() {
		return new CCActionTween(getDuration(), key, from, to);
	}

	@Override
	public CCActionTween reverse() {
		return new CCActionTween(getDuration(), key, to, from);
	}
}
