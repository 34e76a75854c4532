/*
 * Builds a delay action by reflection. The cocos2d class is named by actionType, which the
 * assertion expects to start with CCDelayTime, and Reflection.classFromString receives the action
 * duration as its only argument.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.tools.Reflection;

import java.util.HashMap;

import org.cocos2d.actions.base.CCAction;

public class GIActionDelay extends GIActionWrapper
{
	public GIActionDelay(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		Object[] params;

		assert actionType.startsWith("CCDelayTime") : "It must be a CCDelayTime type";

		params = new Object[]{actionDuration};
		cc2dAction = (CCAction) Reflection.classFromString(actionType, params);
	}
}
