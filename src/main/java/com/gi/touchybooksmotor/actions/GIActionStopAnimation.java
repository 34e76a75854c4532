/*
 * Builds an instant action that, when run, calls "stopActorAnimation" on a GIActionCallback
 * holding the target actor's name and an action name.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

public class GIActionStopAnimation extends GIActionWrapper {

	public GIActionStopAnimation(String name, HashMap<String, Object> data,	GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		// Both values are required strings; unlike EnableActor, the owner is never used as a
		// fallback, so fewer than two parameters throws.
		String actor = (String)this.actionParameters.get(0);
		String action = (String)this.actionParameters.get(1);

		ArrayList<Object> list = new ArrayList<Object>();
		list.add(actor);
		list.add(action);
		
		this.cc2dAction = CCCallFunc.action(new GIActionCallback(list), "stopActorAnimation");
	}
}
