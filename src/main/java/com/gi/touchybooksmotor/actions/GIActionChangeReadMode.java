/*
 * Schedules the readModeChange callback with parameter 0 as a plain String rather than a list,
 * because the callback casts its data straight to String. The callback compares it without case
 * against the two read-mode names and sets the model locator's read mode.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

/**
 * =================================================================
 * This class performs de GIEbook readModeChange action.
 * 
 * Action template: {"id":"actionId","type":"CCCallFunc","data":["readMode"]}
 * =================================================================
 */
public class GIActionChangeReadMode extends GIActionWrapper
{
	public GIActionChangeReadMode(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		String mode = (String) actionParameters.get(0);

		cc2dAction = CCCallFunc.action(new GIActionCallback(mode), "readModeChange");
	}
}
