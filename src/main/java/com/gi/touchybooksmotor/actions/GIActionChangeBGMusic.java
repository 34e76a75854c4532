/*
 * Schedules the changeBGMusic callback with a list holding the file name from parameter 0. When
 * the action has a duration, that duration is added as the fade interval. The callback completes
 * the name with mp3, resolves its path and plays it, fading over the duration or with no fade when
 * none was given.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

/**
 * =================================================================
 * This class performs de GIEbook changeBGMusic action.
 * 
 * Action template: {"id":"actionId","type":"CCCallFunc","data":["fileName"]}
 * =================================================================
 */
public class GIActionChangeBGMusic extends GIActionWrapper
{
	public GIActionChangeBGMusic(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		ArrayList<Object> callbackData = new ArrayList<Object>();
		
		callbackData.add(actionParameters.get(0));
		if (actionDuration != null)
		{
			// The duration becomes element 1, which the callback casts to Float.
			callbackData.add(actionDuration);
		}
		cc2dAction = CCCallFunc.action(new GIActionCallback(callbackData), "changeBGMusic");
	}
}
