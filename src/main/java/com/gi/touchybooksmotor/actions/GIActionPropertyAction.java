/*
 * Builds a CCActionTween that takes the action duration, the property key from the first
 * parameter, and start and end values parsed from the second and third parameters.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.cocos2dgenera.actions.CCActionTween;
import com.gi.touchybooksmotor.actors.GIActor;

import java.util.HashMap;

public class GIActionPropertyAction extends GIActionWrapper {
	public GIActionPropertyAction(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		String key = (String)this.actionParameters.get(0);
		// Values go through Float.parseFloat, so "0.5" parses but "0,5" throws, unlike the
		// duration, which accepts commas.
		String from = (String)this.actionParameters.get(1);
		String to = (String)this.actionParameters.get(2);
		
		this.cc2dAction = CCActionTween.actionWithDuration(this.actionDuration, key, Float.parseFloat(from), Float.parseFloat(to));
	}

}
