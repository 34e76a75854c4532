/*
 * Base class for map-driven actions. The constructor copies the map's sound, duration, parameters,
 * type and automaticPosition entries into protected fields. It then calls the subclass's
 * configureActionNode, which must store the built cocos2d action in cc2dAction. When a sound is
 * given, that action is wrapped in a sequence that first calls "playSound". Callers read the
 * result through getActionNode.
 */
package com.gi.touchybooksmotor.actions;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCSequence;

public abstract class GIActionWrapper implements IGIActionWrapper {
	
	protected String name; 
	protected GIActor owner;
	/**
	 * Defaults to true and changes only when the map has an "automaticPosition" string;
	 * Boolean.parseBoolean makes any value other than "true", ignoring case, give false.
	 */
	protected boolean actionAutomaticPosition;
	protected String actionSound;
	protected Float actionDuration;
	protected ArrayList<Object> actionParameters;
	protected String actionType;
	protected CCAction cc2dAction;
	
	public GIActionWrapper(String name, HashMap<String, Object> data, GIActor actor) {
		super();

		this.name = name;
		this.owner = actor;
		this.actionAutomaticPosition = true;
		this.actionSound = (String)data.get("sound");

		// Commas are accepted as the decimal sign, so "1,5" becomes "1.5" and parses to 1.5; a
		// missing or unparsable duration leaves 0.
		this.actionDuration = 0.0F;

		if (data.get("duration") != null) {
			String stringDurationRevised = ((String)data.get("duration")).replaceAll(",", "\\."); 

			try {
				this.actionDuration = Float.parseFloat(stringDurationRevised);
			} catch (Exception e) {
				this.actionDuration = 0.0F;
			}
		}
		
		// Accepts the list under either "parameters" or "parameter", preferring "parameters"; the
		// field stays null when neither key is present.
		this.actionParameters = (ArrayList<Object>)data.get("parameters");

		if (this.actionParameters == null) {
			//support for the parameter/parameters keys
			this.actionParameters = (ArrayList<Object>)data.get("parameter");
		}

		this.actionType = (String)data.get("type");

		String value = (String)data.get("automaticPosition");

		if (value != null) {
			this.actionAutomaticPosition = Boolean.parseBoolean(value); 
		}

		// Starting at null means a subclass that builds nothing leaves no action. The call below
		// runs before any subclass constructor body or field initializer, so configureActionNode
		// may use only the fields set above.
		this.cc2dAction = null;

		//invoke configureActionNode (child class likely)
		this.configureActionNode();

		// The sound callback runs first, then the configured action; CCSequence takes finite
		// actions, which is why the cast requires one.
		if (this.actionSound != null) {
			assert (this.cc2dAction instanceof CCFiniteTimeAction) : "Action couldn't be infinite";

			CCSequence sequence = CCSequence.actions(CCCallFunc.action(new GIActionCallback(this.actionSound), "playSound"), (CCFiniteTimeAction)this.cc2dAction);

			this.cc2dAction = sequence; 
		}
	}

	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public CCAction getActionNode() {
		return this.cc2dAction;
	}

	/**
	 * Replaces the built node, including any sound sequence the constructor added.
	 */
	public void setActionNode(CCAction cc2dAction) {
		this.cc2dAction = cc2dAction;
	}

	/**
	 * Each implementation must assign cc2dAction; the base constructor calls it once, after every
	 * field above is set.
	 */
	public abstract void configureActionNode();
}
