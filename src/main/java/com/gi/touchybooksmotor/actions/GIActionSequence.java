/*
 * Builds a CCSequence from two or more nested action maps in the parameter list. The shared action
 * factory turns each map into a wrapper with a null name and the same owner. The actions then run
 * in list order.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.factories.GIActionFactory;

import java.util.HashMap;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.interval.CCSequence;

public class GIActionSequence extends GIActionWrapper {

	public GIActionSequence(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		assert (this.actionType.startsWith("CCSequence")) : "It must be a CCSequence type";
		
		// For three maps, action1 comes from map 0 and a two-slot array holds the nodes from maps
		// 1 and 2, which matches the first-plus-rest form that CCSequence.actions takes.
		Integer num_actions = this.actionParameters.size();
		assert (num_actions >= 2) : "Sequence must have 2 or more actions";
		
		GIActionWrapper action1 = GIActionFactory.sharedGIActionFactory().actionWithName(null, ((HashMap<String,Object>)this.actionParameters.get(0)), this.owner);
		assert (action1.getActionNode() instanceof CCFiniteTimeAction) : "Actions couldn't be infinite";

		CCFiniteTimeAction[] arrayCCFiniteTimeAction = new CCFiniteTimeAction[num_actions - 1];
		for (int i = 1; i < num_actions; i++) {
			GIActionWrapper actionN = GIActionFactory.sharedGIActionFactory().actionWithName(null, ((HashMap<String,Object>)this.actionParameters.get(i)), this.owner);
			// Every element must be finite; with assertions disabled, an infinite node fails at
			// the cast instead.
			assert (actionN.getActionNode() instanceof CCFiniteTimeAction) : "Actions couldn't be infinite";
			arrayCCFiniteTimeAction[i - 1] = (CCFiniteTimeAction)actionN.getActionNode();
		}

		this.cc2dAction = CCSequence.actions((CCFiniteTimeAction)action1.getActionNode(), arrayCCFiniteTimeAction);
	}
}
