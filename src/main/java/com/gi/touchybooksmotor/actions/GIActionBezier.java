package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.managers.GICoordinateScaler;
import com.gi.touchybooksmotor.tools.Reflection;

import java.util.HashMap;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;

/**
 * Move the actor to a position through a bezier path.
 *
 * Depending of the dataType, the action will move to the indicated position or will move relative to the
 * actual position. {"type":"CCBezierTo","data"
 * :["158,19","113,113","331,172"],"position":3.6}
 */
public class GIActionBezier extends GIActionWrapper
{
	public GIActionBezier(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		Object[] params;

		assert (actionType.startsWith("CCBezier")) : "Action must be BezierTo or BezierBy";

		CCBezierConfig config = new CCBezierConfig();
		// Each point is an "x,y" string. Index mod 3 picks the slot: 0 sets the end position, 1
		// the first control point, 2 the second. A point without a comma fails on coordsPoint[1].
		for (int i = 0; i < actionParameters.size(); i++)
		{
			String sPoint = (String) actionParameters.get(i);
			String[] coordsPoint = sPoint.split(",");
			CGPoint point = CGPoint.make(Float.parseFloat(coordsPoint[0]), Float.parseFloat(coordsPoint[1]));

			// Scaling is applied to each point before it is stored, so all points share one
			// coordinate space.
			if (actionAutomaticPosition)
				point = GICoordinateScaler.sharedGICoordinateScaler().point(point);

			switch (i % 3)
			{
			case 0:
				config.endPosition = point;
				break;
			case 1:
				config.controlPoint_1 = point;
				break;
			case 2:
				config.controlPoint_2 = point;
				break;
			}
		}

		params = new Object[]{actionDuration, config};
		// actionType, either CCBezierTo or CCBezierBy, names the class built by reflection from
		// (duration, config).
		cc2dAction = (CCAction) Reflection.classFromString(actionType, params);
	}
}
