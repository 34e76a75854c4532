/*
 * Builds an instant action that, when run, calls "exitAndShowEbookDescription" on a
 * GIActionCallback created with null data; no parameters are read.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

public class GIActionExitAndShowEbookDescription extends GIActionWrapper {

	public GIActionExitAndShowEbookDescription(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		this.cc2dAction = CCCallFunc.action(new GIActionCallback(null), "exitAndShowEbookDescription");
	}
}
