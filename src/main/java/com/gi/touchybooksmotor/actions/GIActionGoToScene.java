/*
 * Builds an instant action that, when run, calls "changeScene" on a GIActionCallback holding a
 * one-element list with the scene name taken from the first parameter.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

public class GIActionGoToScene extends GIActionWrapper {

	public GIActionGoToScene(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		String scene = (String)this.actionParameters.get(0);
		ArrayList<Object> actionCallBackdata = new ArrayList<Object>();
		actionCallBackdata.add(scene);
		
		this.cc2dAction = CCCallFunc.action(new GIActionCallback(actionCallBackdata), "changeScene");
	}		
}
