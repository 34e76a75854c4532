/*
 * Contract for building a named scene from its data map.
 */
package com.gi.touchybooksmotor.factories;

import com.gi.touchybooksmotor.actors.GIScene;

import java.util.HashMap;

public interface IGISceneFactory {
	GIScene sceneWithName(String name, HashMap<String, Object> sceneData);
}
