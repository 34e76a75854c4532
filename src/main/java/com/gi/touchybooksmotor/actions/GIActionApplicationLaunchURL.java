package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.HashMap;

import org.cocos2d.actions.instant.CCCallFunc;

/**
 * 
 * ============================================
 * 		Load a URL. Url can be everything.
 * 
 * 		Format:
 * 		{"id":"actionId","type":"CCCallFunc","data":"URL","readMode":"options","position":"waitTime"}
 * 			
 * 			-URL: The URL is a String with the complete url.
 * ============================================
 */
public class GIActionApplicationLaunchURL extends GIActionWrapper
{

	public GIActionApplicationLaunchURL(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	/**
	 * Only the first parameter is used. When the action runs, applicationLaunchURL opens it with
	 * an ACTION_VIEW intent.
	 */
	@Override
	public void configureActionNode()
	{
		String URL = (String) actionParameters.get(0);

		cc2dAction = CCCallFunc.action(new GIActionCallback(URL), "applicationLaunchURL");
	}
}
