/*
 * Builds an instant action that, when run, calls "highlight" on a GIActionCallback holding the
 * owning actor's name and a list taken from the first parameter.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.actions.instant.CCCallFunc;

public class GIActionHighlight extends GIActionWrapper {

	public GIActionHighlight(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		String actor = this.owner.getName();
		// The first parameter must itself be a list; it is passed on unchanged as the second
		// element.
		List<Object> actions = (List<Object>)this.actionParameters.get(0);

		List<Object> list = new ArrayList<Object>();
		list.add(actor);
		list.add(actions);
		
		this.cc2dAction = CCCallFunc.action(new GIActionCallback(list), "highlight");
	}
}
