/*
 * Builds an instant action that, when run, calls "zIndexChange" on a GIActionCallback holding a
 * target actor name and the new z index, kept as its raw string.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

public class GIActionZIndexChange extends GIActionWrapper {

	public GIActionZIndexChange(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		String actor;
		String zIndexToChange;

		// With two or more parameters, the first names the target and the second is the z index;
		// with one, the owning actor is the target and that parameter is the z index.
		if (this.actionParameters.size() > 1) {
			actor = (String)this.actionParameters.get(0);
			zIndexToChange = (String)this.actionParameters.get(1);
		} else {
			actor = this.owner.getName();
			zIndexToChange = (String)this.actionParameters.get(0);
		}
		
		ArrayList<Object> actionCallBackdata = new ArrayList<Object>();
		actionCallBackdata.add(actor);
		actionCallBackdata.add(zIndexToChange);
		
		this.cc2dAction = CCCallFunc.action(new GIActionCallback(actionCallBackdata), "zIndexChange");
	}		
}
