package com.gi.touchybooksmotor.factories;

import android.util.Log;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.actors.GIActorMenuButton;
import com.gi.touchybooksmotor.actors.GIActorParticle;
import com.gi.touchybooksmotor.nodes.GINodeWrapper;

import java.util.HashMap;

/**
 * Factory that builds actors given the data definition.
 * Actor = Visible or invisible object that can be animated and has behavior
 */
public class GIActorFactory implements IGIActorFactory {
	
	// ============================================================================
	// Shared Instance.
	// ============================================================================
	
	private static GIActorFactory sharedActorsFactory;
	
	/**
	 * Returns the shared instance of the class
	 * @return <code>GIActorFactory</code> The shared instance of the class
	 */
	public static GIActorFactory sharedGIActorFactory()
	{
		// Created lazily on first call; end() drops it so the next call rebuilds.
		if(sharedActorsFactory == null)
			sharedActorsFactory = new GIActorFactory();
		
		return sharedActorsFactory;
	}
	
	// ============================================================================
	// Public Instance Methods.
	// ============================================================================
	
	/** 
	 * Creates an actor given the data definition obtained from the plist
	 * Note: Can be a normal actor, a actor menu button or a actor particle
	 * @param name The name of the actor expected 
	 * @param actorData The data of the actor expected 
	 * @return <code>GIActor</code> The created real actor 
	 */
	@Override
	public GIActor actorWithName(String name, HashMap<String, Object> actorData) {
		
		// Stays null for an unrecognised actorType or a failed menu button, which is logged below
		// and returned as null.
		GIActor realActor = null;
		GINodeWrapper contentNode;
		
		// Every actor type gets its content node from the shared node factory, which may itself
		// return null.
		GINodeFactory contentNodeFactory = GINodeFactory.sharedGINodeFactory();

		String actorType = (String)actorData.get("actorType");
		// A missing actorType or "CCActor" falls to the else branch and yields a plain sprite
		// actor.
		if (actorType != null && !actorType.equals("CCActor")) {
			if (actorType.equals("CCSpriteSheet")) {
				contentNode = contentNodeFactory.nodeWithType(GINodeFactory.CONTENT_NODE_SPRITE_SHEET, actorData);
				realActor = new GIActor(name, contentNode);
			}
			else if (actorType.equals("CCParticle")) {
				contentNode = contentNodeFactory.nodeWithType(GINodeFactory.CONTENT_NODE_PARTICLE, actorData);
				realActor = new GIActorParticle(name, contentNode);
			}
			else if (actorType.equals("CCText")) {
				contentNode = contentNodeFactory.nodeWithType(GINodeFactory.CONTENT_NODE_TEXT, actorData);
				realActor = new GIActor(name, contentNode);
				
			}
			else if (actorType.equals("TBMenuButton")) {
				String defImage = (String) actorData.get("image");
				String selImage = (String) actorData.get("selectedImage");
				// Any exception from node or button creation is swallowed here, leaving realActor
				// null.
				try {
					contentNode = contentNodeFactory.nodeWithType(GINodeFactory.CONTENT_NODE_SPRITE, actorData);
					realActor = new GIActorMenuButton(name, contentNode, defImage, selImage);
				}
				catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}
		else {
			contentNode = contentNodeFactory.nodeWithType(GINodeFactory.CONTENT_NODE_SPRITE, actorData);
			realActor = new GIActor(name, contentNode);
		}

		// Each flag is applied only when its key is present, so absent keys keep the actor's
		// defaults. A non-Boolean value throws ClassCastException.
		if(realActor != null){
			if(actorData.get("touchable") != null)
				realActor.setTouchable((Boolean)actorData.get("touchable"));
			
			if(actorData.get("draggable") != null)
				realActor.setDraggable((Boolean)actorData.get("draggable"));
			
			if(actorData.get("active") != null)
				realActor.setActive((Boolean)actorData.get("active"));
		}
		else
			Log.e(GIActorFactory.class.getSimpleName(), "Error Creating actor " + name);
		return realActor;
	}
	
	// ============================================================================
	// Other Methods.
	// ============================================================================
	
	/** Destroys the shared instance */
	public static void end() {
		sharedActorsFactory = null;
	}
}
