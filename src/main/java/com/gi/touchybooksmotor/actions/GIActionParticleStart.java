/*
 * Builds an instant action that, when run, calls "particleStart" on a GIActionCallback whose data
 * is a one-element list holding the owning actor's name; no parameters are read.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

public class GIActionParticleStart extends GIActionWrapper {

	public GIActionParticleStart(String name, HashMap<String, Object> data,	GIActor actor) {
		super(name, data, actor);
	}
	
	@Override
	public void configureActionNode() {
		String particle = this.owner.getName();
		ArrayList<String> array = new ArrayList<String>();
		array.add(particle);
		
		this.cc2dAction = CCCallFunc.action(new GIActionCallback(array), "particleStart");
	}
}
