/*
 * Builds a CCRepeatForever around one nested action. The shared action factory builds that action
 * from the map in the first parameter, with a null name and the same owner.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.factories.GIActionFactory;

import java.util.HashMap;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCIntervalAction;

public class GIActionRepeatForever extends GIActionWrapper {

	public GIActionRepeatForever(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		assert (this.actionType.startsWith("CCRepeatForever")) : "It must be a CCRepeatForever type";
		GIActionWrapper action = GIActionFactory.sharedGIActionFactory().actionWithName(null, (HashMap<String, Object>)this.actionParameters.get(0), this.owner);  

		// CCRepeatForever.action takes a CCIntervalAction, so any other nested node fails the cast
		// below when assertions are off.
		assert (action.getActionNode() instanceof CCIntervalAction) : "Actions couldn't be infinite";

		this.cc2dAction = CCRepeatForever.action((CCIntervalAction)action.getActionNode());
	}
}
