/*
 * Contract for turning named scene data into a populated GIScene: fetching a scene's data by name,
 * adding sprite sheets and nested actors, building each actor's action map, and adding its actions
 * either all at once or one named action at a time.
 */
package com.gi.touchybooksmotor.loaders;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.actors.GIScene;

import java.util.ArrayList;
import java.util.HashMap;

public interface IGISceneLoader {

	public GIScene sceneNamed(String sceneName);

	public void loadScene(GIScene scene);

	public HashMap<String, Object> dataForScene(GIScene scene);

	public HashMap<String, Object> dataForSceneNamed(String sceneName);

	public void addSpriteSheetsActors(ArrayList<HashMap<String, Object>> actorsData,
			GIScene scene);

	public void addActorsFromData(HashMap<String, Object> actorsData,
			GIActor parent);

	public boolean isManaged(GIActor actor);

	public void buildActionsMapForActor(GIActor owner,
			HashMap<String, Object> actionData);

	public void loadAction(String actionName, GIScene scene, GIActor owner);

	public void addActions(String actionName,
			HashMap<String, Object> actionsData, GIActor actor);

	public void addActions(HashMap<String, Object> actionsData, GIActor actor);

}
