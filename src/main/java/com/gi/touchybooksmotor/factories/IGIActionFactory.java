/*
 * Contract for building an action wrapper from a name, its data map and the actor that owns it.
 */
package com.gi.touchybooksmotor.factories;

import com.gi.touchybooksmotor.actions.GIActionWrapper;
import com.gi.touchybooksmotor.actors.GIActor;

import java.util.HashMap;

public interface IGIActionFactory {
	GIActionWrapper actionWithName(String name,HashMap<String, Object> actionData, GIActor owner);
}
