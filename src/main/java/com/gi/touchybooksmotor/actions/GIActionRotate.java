/*
 * Builds a CCRotateBy or CCRotateTo through Reflection.classFromString from the type name, passing
 * the duration and an angle parsed from the first parameter.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.tools.Reflection;

import java.util.HashMap;

import org.cocos2d.actions.base.CCAction;

public class GIActionRotate extends GIActionWrapper {

	public GIActionRotate(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		assert (this.actionType.startsWith("CCRotate")) : "It must be a CCRotateBy or CCRotateTo type";

		float angle = 0;
		
		// "90" gives 90; any failure in reading or parsing, such as a non-numeric string or a
		// missing list, leaves the angle at 0.
		try {
			angle = Float.parseFloat((String)this.actionParameters.get(0));
		} catch (Exception e) {
		}

		Object[] objects = new Object[2]; 
		objects[0] = this.actionDuration;
		objects[1] = angle;

		this.cc2dAction = (CCAction)Reflection.classFromString(this.actionType, objects);
	}		

	@Override
	public String toString() {
		// Prints the raw first parameter, which can differ from the angle actually used when
		// parsing fell back to 0.
		return "angle " + actionParameters.get(0) + ", duration " + this.actionDuration;
	}
}
