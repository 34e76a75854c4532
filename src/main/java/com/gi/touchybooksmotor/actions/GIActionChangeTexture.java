/*
 * Schedules the changeTexture callback with a two-element list of actor name and image file name.
 * The file is the last parameter and the actor is the first when two or more are given, otherwise
 * the owner. The callback reads the last list element, so the order here must keep the file name
 * last.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.actions.instant.CCCallFunc;

/**
 * =================================================================
 * Change a actor texture.
 * 
 * Action template: {"id":"actionId","type":"CCCallFunc","data":["actorName","fileName"]}
 *  
 * =================================================================
 */
public class GIActionChangeTexture extends GIActionWrapper
{

	public GIActionChangeTexture(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		String actorName = null;
		// With no parameters, the file name stays empty rather than null.
		String fileName = "";

		if (!actionParameters.isEmpty())
		{
			fileName = (String) actionParameters.get(actionParameters.size() - 1);
		}

		if (actionParameters.size() > 1)
		{
			// ["hero","hero2.png"] targets "hero", while ["hero2.png"] targets the owner with the
			// same image.
			actorName = (String) actionParameters.get(0);
		}
		else
		{
			actorName = owner.getName();
		}

		List<String> lista = new ArrayList<String>();
		lista.add(actorName);
		lista.add(fileName);

		cc2dAction = CCCallFunc.action(new GIActionCallback(lista), "changeTexture");
	}
}
