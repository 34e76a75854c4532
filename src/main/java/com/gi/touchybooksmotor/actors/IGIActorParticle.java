/*
 * Controls for a particle actor: restart or stop its system, and apply a map of property changes.
 */
package com.gi.touchybooksmotor.actors;

import java.util.HashMap;

public interface IGIActorParticle {
		
	public void resetSystem();
	
	public void stopSystem();

	public void changePropierties(HashMap<String, Object> properties);
	
}
