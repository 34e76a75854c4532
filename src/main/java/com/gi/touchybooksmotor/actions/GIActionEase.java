/*
 * Wraps another action in an ease action chosen by name. Parameter 0 is an action description map,
 * which GIActionFactory turns into a wrapper for the same owner, and its node must be an interval
 * action. The class named by actionType, expected to start with CCEase, is then built by
 * reflection with that inner action as its one argument.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.factories.GIActionFactory;
import com.gi.touchybooksmotor.tools.Reflection;

import java.util.HashMap;

import org.cocos2d.actions.interval.CCIntervalAction;

public class GIActionEase extends GIActionWrapper
{
	public GIActionEase(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		Object[] object;
		GIActionWrapper action = GIActionFactory.sharedGIActionFactory().actionWithName(null, (HashMap<String, Object>) actionParameters.get(0), owner);
		// Both assertions run only when assertions are enabled; otherwise a non-interval inner
		// action fails at the cast with ClassCastException.
		assert (action.getActionNode() instanceof CCIntervalAction) : "Action must be an interval action";
		assert (actionType.startsWith("CCEase")) : "Action must be EaseIn or EaseOut";

		object = new Object[]{((CCIntervalAction) action.getActionNode())};
		cc2dAction = (CCIntervalAction) Reflection.classFromString(actionType, object);
	}
}
