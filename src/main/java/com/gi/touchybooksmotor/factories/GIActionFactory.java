/*
 * Turns one action definition, a dictionary holding a "type" string, into the matching
 * GIActionWrapper subclass, built with the given name, data and owner actor. Callers get the
 * factory through sharedGIActionFactory, which creates a single shared instance on first use, and
 * end clears that instance. Apart from that shared reference the factory holds no state, so the
 * result of actionWithName depends only on its arguments. The chosen subclass constructor reads
 * whatever else it needs from the same data map.
 */
package com.gi.touchybooksmotor.factories;

import com.gi.touchybooksmotor.actions.GIActionAnimate;
import com.gi.touchybooksmotor.actions.GIActionAnimateActor;
import com.gi.touchybooksmotor.actions.GIActionApplicationLaunchURL;
import com.gi.touchybooksmotor.actions.GIActionBezier;
import com.gi.touchybooksmotor.actions.GIActionChangeBGMusic;
import com.gi.touchybooksmotor.actions.GIActionChangeReadMode;
import com.gi.touchybooksmotor.actions.GIActionChangeState;
import com.gi.touchybooksmotor.actions.GIActionChangeTexture;
import com.gi.touchybooksmotor.actions.GIActionDelay;
import com.gi.touchybooksmotor.actions.GIActionDropEnd;
import com.gi.touchybooksmotor.actions.GIActionEase;
import com.gi.touchybooksmotor.actions.GIActionEaseElastic;
import com.gi.touchybooksmotor.actions.GIActionEaseRate;
import com.gi.touchybooksmotor.actions.GIActionEnableActor;
import com.gi.touchybooksmotor.actions.GIActionEnableBGMusic;
import com.gi.touchybooksmotor.actions.GIActionFade;
import com.gi.touchybooksmotor.actions.GIActionGoToScene;
import com.gi.touchybooksmotor.actions.GIActionHighlight;
import com.gi.touchybooksmotor.actions.GIActionMove;
import com.gi.touchybooksmotor.actions.GIActionParticleChange;
import com.gi.touchybooksmotor.actions.GIActionParticleStart;
import com.gi.touchybooksmotor.actions.GIActionParticleStop;
import com.gi.touchybooksmotor.actions.GIActionPropertyAction;
import com.gi.touchybooksmotor.actions.GIActionRepeat;
import com.gi.touchybooksmotor.actions.GIActionRepeatForever;
import com.gi.touchybooksmotor.actions.GIActionRotate;
import com.gi.touchybooksmotor.actions.GIActionScale;
import com.gi.touchybooksmotor.actions.GIActionSequence;
import com.gi.touchybooksmotor.actions.GIActionStopAnimation;
import com.gi.touchybooksmotor.actions.GIActionVibrate;
import com.gi.touchybooksmotor.actions.GIActionWrapper;
import com.gi.touchybooksmotor.actions.GIActionZIndexChange;
import com.gi.touchybooksmotor.actions.GICustomAction;
import com.gi.touchybooksmotor.actors.GIActor;

import java.util.HashMap;

/**
 *  Factory that builds actions given the data definition.
 */
public class GIActionFactory implements IGIActionFactory {
	
	// ============================================================================
	// Shared Instance.
	// ============================================================================
	
	private static GIActionFactory sharedActionFactory;
	
	/**
	 * Returns the shared instance of the class
	 * @return <code>GIActionFactory</code> The shared instance of the class
	 */
	
	public static GIActionFactory sharedGIActionFactory(){
		
		// The instance is created lazily on the first request; after end() has set the field back
		// to null, the next call creates a fresh factory.
		if(sharedActionFactory == null){
			sharedActionFactory = new GIActionFactory();
		}
		return sharedActionFactory;
	}
	
	// ============================================================================
	// Public Instance Methods
	// ============================================================================

	/**
	 * Creates an action given the data definition obtained from the plist
	 * @param name The name of the action
	 * @param data Dictionary with the action's data
	 * @param owner The owner of the action
	 * @return <code>GIActionWrapper</code> The action created
	 */
	@Override
	public GIActionWrapper actionWithName(String name, HashMap<String, Object> data, GIActor owner)
	{
		// Stays null when "type" is absent or matches none of the branches below, so callers must
		// be ready to get null for an unknown action type.
		GIActionWrapper action=null;
		
		// The data map must not be null, and the "type" entry must be a String, or the cast throws
		// ClassCastException before any branch is tried.
		String animationType = (String)data.get("type");
		// A missing "type" skips the whole chain and ends in the null return below.
		if (animationType != null) {
			// Branches are tried from top to bottom and the first match wins. Prefix tests are
			// case-sensitive and cover a family, e.g. both "CCMoveTo" and "CCMoveBy" give
			// GIActionMove, while the other tests compare the whole string ignoring case. Order
			// matters for easing: "CCEaseElastic" and "CCEaseRateAction" are tested before the
			// "CCEase" prefix so they get their own classes, whereas a value such as
			// "CCEaseElasticOut" is not an exact match and falls through to a plain GIActionEase.
			if (animationType != null && animationType.startsWith("CCMove"))
				action = new GIActionMove(name,data,owner);
			else if (animationType != null && animationType.startsWith("CCRotate"))
				action = new GIActionRotate(name,data,owner);
			else if (animationType != null && animationType.startsWith("CCScale"))
				action = new GIActionScale(name,data,owner);
			else if (animationType != null && animationType.startsWith("CCFade"))
				action = new GIActionFade(name,data,owner);
			else if (animationType != null && animationType.startsWith("CCDelayTime"))
				action = new GIActionDelay(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCRepeat"))
				action = new GIActionRepeat(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCRepeatForever"))
				action = new GIActionRepeatForever(name,data,owner);
			else if (animationType != null && animationType.startsWith("CCSequence"))
				action = new GIActionSequence(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCAnimateActor"))
				action = new GIActionAnimateActor(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCAnimate"))
				action = new GIActionAnimate(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCEnableActor"))
				action = new GIActionEnableActor(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCEaseElastic") )
				action = new GIActionEaseElastic(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCEaseRateAction") )
				action = new GIActionEaseRate(name,data,owner);
			else if (animationType != null && animationType.startsWith("CCEase"))
				action = new GIActionEase(name,data,owner);
			else if (animationType != null && animationType.startsWith("CCBezier"))
				action = new GIActionBezier(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCGotoScene"))
				action = new GIActionGoToScene(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCEnableBGMusic"))
				action = new GIActionEnableBGMusic(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCChangeBGMusic"))
				action = new GIActionChangeBGMusic(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCStopAnimation"))
				action = new GIActionStopAnimation(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCPropertyAction"))
				action = new GIActionPropertyAction(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCApplicationLaunchURL"))
				action = new GIActionApplicationLaunchURL(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCCustomAction"))
				action = new GICustomAction(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCParticleChange"))
				action = new GIActionParticleChange(name,data,owner);	
			else if (animationType.equalsIgnoreCase("CCParticleStop"))
				action = new GIActionParticleStop(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCParticleStart"))
				action = new GIActionParticleStart(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCDropEnd"))
				action = new GIActionDropEnd(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCHighLight"))
				action = new GIActionHighlight(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCZIndexChange"))
				action = new GIActionZIndexChange(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCVibrate"))
				action = new GIActionVibrate(name,data,owner);	
			else if (animationType.equalsIgnoreCase("CCChangeState"))
				action = new GIActionChangeState(name,data,owner);	
			else if (animationType.equalsIgnoreCase("CCChangeTexture"))
				action = new GIActionChangeTexture(name,data,owner);	
			else if (animationType.equalsIgnoreCase("CCReadModeChange"))
				action = new GIActionChangeReadMode(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCApplicationLaunchURL"))
				action = new GIActionApplicationLaunchURL(name,data,owner);
			else if (animationType.equalsIgnoreCase("CCVibrate"))
				action = new GIActionVibrate(name,data,owner);	
		}
		// The constructed action is returned as it is, or null when nothing matched.
		return action;
	}

	// ============================================================================
	// Other Methods.
	// ============================================================================
	
	/** Destroys the shared instance */
	public static void end() {
		// Only the shared reference is cleared; the next sharedGIActionFactory call builds a new
		// factory.
		sharedActionFactory = null;
	}
}
