/*
 * Builds a CCFadeIn or CCFadeOut through Reflection.classFromString from the type name, passing
 * the duration as the only argument.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.tools.Reflection;

import java.util.HashMap;

import org.cocos2d.actions.base.CCAction;

public class GIActionFade extends GIActionWrapper {

	public GIActionFade(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		// The check runs only when assertions are enabled; otherwise any type name is passed on.
		assert (this.actionType.startsWith("CCFade")) : "It must be a CCFadeIn or CCFadeOut type";

		Object[] objects = new Object[1]; 
		objects[0] = this.actionDuration;

		this.cc2dAction = (CCAction)Reflection.classFromString(this.actionType, objects);
	}		
}
