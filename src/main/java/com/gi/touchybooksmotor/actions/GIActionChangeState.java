/*
 * Schedules the changeState callback with a two-element list of actor name and state name. The
 * state is always the last parameter. The actor is the first parameter when two or more are given,
 * and otherwise the action's owner.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

/**
 *=================================================================
 *	This class performs de GIEbook changeState action.
 *	
 *	Action template: 
 *	{"id":"actionId","type":"CCCallFunc","data":["actorName","state"]}
 *
 *=================================================================
 */
public class GIActionChangeState extends GIActionWrapper
{
	public GIActionChangeState(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		String actorName = null;
		String stateName = null;

		if (!actionParameters.isEmpty())
		{
			// With no parameters, the state stays null and is still passed on to the callback.
			stateName = (String) actionParameters.get(actionParameters.size() - 1);
		}

		if (actionParameters.size() > 1)
		{
			// ["door","open"] gives actor "door" and state "open", while ["open"] gives the
			// owner's name and "open".
			actorName = (String) actionParameters.get(0);
		}
		else
		{
			actorName = owner.getName();
		}

		ArrayList<Object> objects = new ArrayList<Object>();
		objects.add(actorName);
		objects.add(stateName);

		cc2dAction = CCCallFunc.action(new GIActionCallback(objects), "changeState");
	}

}
