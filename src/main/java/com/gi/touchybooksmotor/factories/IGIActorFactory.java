/*
 * Contract for building an actor from a name and its data map.
 */
package com.gi.touchybooksmotor.factories;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.HashMap;

public interface IGIActorFactory {
	GIActor actorWithName(String name, HashMap<String, Object> actorData);
}
