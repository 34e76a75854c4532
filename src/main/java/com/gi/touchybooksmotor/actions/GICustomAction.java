/*
 * Maps the first parameter to an instant callback action: "exit_and_show_description" calls
 * "exitAndShowEbookDescription", and "exit" calls "exit".
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

public class GICustomAction extends GIActionWrapper {

	public GICustomAction(String name, HashMap<String, Object> data, GIActor actor) {
		super(name, data, actor);
	}

	@Override
	public void configureActionNode() {
		// Any other first parameter leaves cc2dAction at the null the base constructor set.
		assert (this.actionType.startsWith("CCCustomAction")) : "It must be a CCCUSTOM_ACTION type";

		//custom actions: exit_and_show_description, exit
		
		if (this.actionParameters.get(0).equals("exit_and_show_description")) {
			this.cc2dAction = CCCallFunc.action(new GIActionCallback(null), "exitAndShowEbookDescription");
		} else if (this.actionParameters.get(0).equals("exit")) {
			this.cc2dAction = CCCallFunc.action(new GIActionCallback(null), "exit");
		}
	}		
}
