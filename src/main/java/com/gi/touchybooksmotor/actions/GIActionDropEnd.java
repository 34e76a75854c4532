/*
 * The owner is always treated as the dragged actor. Parameter 0 must be the list of candidate
 * action maps, which the callback hands to the owner's searchTargetAndRunAction under the
 * "dropEnd" tag.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.actions.instant.CCCallFunc;

/**
 * Passes the dragged actor's name and the drop actions to the dropEnd callback.
 */
public class GIActionDropEnd extends GIActionWrapper
{
	public GIActionDropEnd(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		String actorDraggedName = owner.getName();
		List<List> actions = (List<List>) actionParameters.get(0);

		// The callback reads element 0 as the actor name and element 1 as the actions, so this
		// order must not change.
		List<Object> data= new ArrayList<Object>();
		data.add(actorDraggedName);
		data.add(actions);
		cc2dAction = CCCallFunc.action(new GIActionCallback(data), "dropEnd");
	}
}
