package com.gi.touchybooksmotor.actors.delegate;

import com.gi.touchybooksmotor.actors.GIActorMenuButton;

/** Represents the interface of a menu button delegate */
public interface IGIActorMenuButtonDelegate {
	
	// ============================================================================
	// Public Instance Methods.
	// ============================================================================
	
	/** 
	 * Notifies that a menu button has been touched
	 * @param actor The touched button
	 */
	public void actorMenuTouched(GIActorMenuButton actor);
}
