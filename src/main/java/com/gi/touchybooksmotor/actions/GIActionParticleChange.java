/*
 * Builds an instant action that, when run, calls "particleChange" on a GIActionCallback holding
 * the owning actor's name and a map of settings to change.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.actions.instant.CCCallFunc;

public class GIActionParticleChange extends GIActionWrapper {

	public GIActionParticleChange(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		String particle = this.owner.getName();
		// The first parameter must be a HashMap; it is passed on unchanged as the second element.
		HashMap<String, Object> parametersToChange = (HashMap<String, Object>)this.actionParameters.get(0);
		
		List<Object> object = new ArrayList<Object>();
		object.add(particle);
		object.add(parametersToChange);
		
		this.cc2dAction = CCCallFunc.action(new GIActionCallback(object), "particleChange");
	}

}
