/*
 * Builds a CCMoveBy or CCMoveTo through Reflection.classFromString from the type name, passing the
 * duration and a point parsed from the first parameter.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.managers.GICoordinateScaler;
import com.gi.touchybooksmotor.tools.Reflection;

import java.util.HashMap;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;

public class GIActionMove extends GIActionWrapper {

	public GIActionMove(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		assert (this.actionType.startsWith("CCMove")) : "It must be a CCMoveBy or CCMoveTo type";

		GICoordinateScaler coordScaler = GICoordinateScaler.sharedGICoordinateScaler();

		String position = "0,0";

		// If reading the first parameter throws, for example because there is no parameter list,
		// the position stays "0,0".
		try {
			position = (String)this.actionParameters.get(0);
		} catch (Exception e) {
		}
		
		// "120,45" splits into x 120 and y 45; a value with no comma makes point[1] throw
		// ArrayIndexOutOfBoundsException.
		String[] point = position.split(","); 
		CGPoint p = CGPoint.ccp(Float.parseFloat(point[0]), Float.parseFloat(point[1]));

		// This is true unless the map set automaticPosition to something other than "true"; when
		// it is true, the point is passed through the shared coordinate scaler.
		if (this.actionAutomaticPosition) {
			p = coordScaler.point(p);
		}

		Object[] objects = new Object[2]; 
		objects[0] = this.actionDuration;
		objects[1] =  p;

		this.cc2dAction = (CCAction)Reflection.classFromString(this.actionType, objects);
	}		
}
