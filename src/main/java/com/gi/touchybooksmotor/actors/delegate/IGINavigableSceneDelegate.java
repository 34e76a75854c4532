package com.gi.touchybooksmotor.actors.delegate;

import com.gi.touchybooksmotor.actors.GINavigableScene;

/** Represents the interface of the scenes base view delegate (for navigating) */
public interface IGINavigableSceneDelegate {
	
	// ============================================================================
	// Public Instance Methods.
	// ============================================================================
	
	/** 
	 * Notifies the delegate that the scene has been rewinded
	 * @param scene The rewinded scene
	 */
	public void rewind(GINavigableScene scene);
	
	/**
	 * Notifies the delegate that the scene needs to go to the next scene
	 * @param scene The current scene
	 */
	public boolean nextScene(GINavigableScene scene);
	
	/**
	 * Notifies the delegate that the scene needs to go to the previous scene
	 * @param scene The current scene
	 */
	public boolean prevScene(GINavigableScene scene);
}
