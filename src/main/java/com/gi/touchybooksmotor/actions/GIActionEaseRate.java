/*
 * Wraps the action described by parameter 0, which GIActionFactory builds for the same owner, in
 * CCEaseRateAction. An optional parameter 1 is the rate as a string, so "2" gives 2.0f; without
 * it, the single-argument factory is used.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.factories.GIActionFactory;

import java.util.HashMap;

import org.cocos2d.actions.ease.CCEaseRateAction;
import org.cocos2d.actions.interval.CCIntervalAction;

public class GIActionEaseRate extends GIActionWrapper
{
	public GIActionEaseRate(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		GIActionWrapper action = GIActionFactory.sharedGIActionFactory().actionWithName(null, (HashMap<String, Object>) actionParameters.get(0), owner);
		
		assert (action.getActionNode() instanceof CCIntervalAction) : "Action must be an interval action";
		
		if (actionParameters.size() > 1)
		{
			// A non-numeric rate string throws NumberFormatException, and a non-String parameter
			// throws ClassCastException.
			final float rate = Float.parseFloat((String) actionParameters.get(1));
			cc2dAction = CCEaseRateAction.action((CCIntervalAction) action.getActionNode(), rate);
		}
		else
		{

			cc2dAction = CCEaseRateAction.action((CCIntervalAction) action.getActionNode());
		}
	}
}
