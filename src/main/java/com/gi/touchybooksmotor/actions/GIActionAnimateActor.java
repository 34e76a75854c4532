/*
 * Schedules the animateActor callback, which runs a named action on an actor when the CCCallFunc
 * fires. With two or more parameters, the first is the actor name and the second the animation
 * name. With one parameter, the owner's name is used and that single parameter is the animation.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

/**
 *=================================================================
 *	This class performs de GIEbook animateActor action.
 *	
 *	Action template: 
 *	{"id":"actionId","type":"CCCallFunc","data":["actorName","animationName"],"readMode":"options","position":"timeOfAnimation"}
 *=================================================================
 */
public class GIActionAnimateActor extends GIActionWrapper
{
	public GIActionAnimateActor(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		String actorName = null;
		String animationName = null;

		if (actionParameters.size() > 1)
		{
			actorName = (String) actionParameters.get(0);
			animationName = (String) actionParameters.get(1);
		}
		else
		{
			actorName = owner.getName();
			animationName = (String) actionParameters.get(0);
		}

		// The order matters: the callback looks up element 0 as the actor and runs element 1 as
		// the action name.
		ArrayList<Object> actionCallBackdata = new ArrayList<Object>();
		actionCallBackdata.add(actorName);
		actionCallBackdata.add(animationName);

		cc2dAction = CCCallFunc.action(new GIActionCallback(actionCallBackdata), "animateActor");
	}
}
