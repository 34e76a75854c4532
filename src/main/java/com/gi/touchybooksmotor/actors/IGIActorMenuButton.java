/*
 * Selection-state contract for menu buttons; GINavigableScene calls unselect to reset buttons
 * after a refused page change.
 */
package com.gi.touchybooksmotor.actors;

public interface IGIActorMenuButton {
	
	public void select();
	
	public void unselect();

}
