/*
 * Builds a CCScaleBy or CCScaleTo through Reflection.classFromString from the type name, passing
 * the duration, an x scale and a y scale.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.tools.Reflection;

import java.util.HashMap;

import org.cocos2d.actions.base.CCAction;

public class GIActionScale extends GIActionWrapper {

	public GIActionScale(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		assert (this.actionType.startsWith("CCScale")) : "It must be a CCScaleBy or CCScaleTo type";

		// The first parameter has the form "x,y", so "1.5,2" gives x 1.5 and y 2; unlike in Move,
		// a missing or malformed value throws.
		String[] point = ((String)this.actionParameters.get(0)).split(","); 

		Object[] objects = new Object[3]; 
		objects[0] =  this.actionDuration;
		objects[1] =  Float.parseFloat(point[0]);
		objects[2] =  Float.parseFloat(point[1]);
		
		this.cc2dAction = (CCAction)Reflection.classFromString(this.actionType, objects);
	}		
}
