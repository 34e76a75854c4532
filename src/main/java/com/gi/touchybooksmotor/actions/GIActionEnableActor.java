/*
 * Builds an instant action that, when run, calls "enableActor" on a GIActionCallback holding a
 * target actor name and an enabled flag.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.actions.instant.CCCallFunc;

public class GIActionEnableActor extends GIActionWrapper {

	public GIActionEnableActor(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		String actor;
		Boolean enabled;
		final int enabledState = 1;

		// With two or more parameters, the first names the target actor and the second is the
		// flag; with one, the owning actor is the target and that parameter is the flag.
		if (this.actionParameters.size() > 1) {
			actor = (String)this.actionParameters.get(0);
			enabled = (Boolean)this.actionParameters.get(1);
		} else {
			actor = this.owner.getName();
			enabled = (Boolean)this.actionParameters.get(0);
		}
		
		List<Object> list = new ArrayList<Object>();
		list.add(actor);
		// true becomes 1 and false becomes 0, so the callback data holds an int rather than the
		// Boolean.
		list.add(enabled ? enabledState : 0);
		
		this.cc2dAction = CCCallFunc.action(new GIActionCallback(list), "enableActor");
	}
}
