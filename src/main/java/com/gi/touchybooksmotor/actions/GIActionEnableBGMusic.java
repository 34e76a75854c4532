/*
 * Builds an instant action that, when run, calls "enableBGMusic" on a GIActionCallback whose list
 * holds the first parameter followed by the duration.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.actions.instant.CCCallFunc;

public class GIActionEnableBGMusic extends GIActionWrapper {

	public GIActionEnableBGMusic(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		List<Object> callbackData = new ArrayList<Object>();
		callbackData.add(this.actionParameters.get(0));
		
		// The base constructor always sets a duration, 0 when none was given, so the list ends up
		// with two elements.
		if (this.actionDuration != null) {
			callbackData.add(this.actionDuration);
		}
		
		this.cc2dAction = CCCallFunc.action(new GIActionCallback(callbackData), "enableBGMusic");
	}
}
