/*
 * Builds a CCRepeat around one nested action. The shared action factory builds that action from
 * the map in the first parameter, with a null name and the same owner.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.factories.GIActionFactory;

import java.util.HashMap;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.interval.CCRepeat;

public class GIActionRepeat extends GIActionWrapper {

	public GIActionRepeat(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		assert (this.actionType.startsWith("CCRepeat") && !this.actionType.startsWith("CCRepeatForever")) : "It must be a CCRepeat type";

		// The repeat count is read from the duration field and truncated by intValue: "3" gives 3,
		// and "2,7" parses to 2.7 and gives 2.
		Float times = this.actionDuration;
		GIActionWrapper action = GIActionFactory.sharedGIActionFactory().actionWithName(null, (HashMap<String, Object>)this.actionParameters.get(0), this.owner);  

		// The cast below needs a finite action; with assertions disabled, an infinite nested node
		// fails there with ClassCastException instead.
		assert (action.getActionNode() instanceof CCFiniteTimeAction) : "Actions couldn't be infinite";

		this.cc2dAction = CCRepeat.action((CCFiniteTimeAction)action.getActionNode(), times.intValue());	
	}		
}
