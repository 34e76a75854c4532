package com.gi.touchybooksmotor.loaders;

import android.util.Log;

import com.gi.touchybooksmotor.actions.GIActionWrapper;
import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.actors.GIScene;
import com.gi.touchybooksmotor.factories.GIActionFactory;
import com.gi.touchybooksmotor.factories.GIActorFactory;
import com.gi.touchybooksmotor.factories.GISceneFactory;
import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.GITextManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is in charge of dealing with the loading of scenes.
 * 
 */
public class GISceneLoader implements IGISceneLoader {

	private HashMap<String, Object> scenesData;

	private static GISceneLoader sharedGISceneLoader = null;

	/**
	 * Access method that allows for the instance of <code>GISceneLoader</code>
	 * to be used as a <i>Singleton</i> class
	 * 
	 * @return Singleton instance of GISceneLoader
	 */
	public static GISceneLoader sharedGISceneLoader() {
		if (sharedGISceneLoader == null) {
			sharedGISceneLoader = new GISceneLoader();
		}

		return sharedGISceneLoader;
	}

	/**
	 * Returns a <code>GIScene</code> built from the data of the scene with the
	 * specified name
	 * 
	 * @param sceneName
	 *            Scene name of the searched <code>GIScene</code>
	 * @return Found <code>GIScene</code>
	 */
	public GIScene sceneNamed(String sceneName) {
		// scenesData must be set through setScenesData before any scene is looked up by name.
		GISceneFactory sceneFactory = GISceneFactory.sharedGISceneFactory();
		HashMap<String, Object> sceneData = dataForSceneNamed(sceneName);
		GIScene scene = sceneFactory.sceneWithName(sceneName, sceneData);

		try {
			Boolean resourcesLocatedInBundle = (Boolean) sceneData
					.get("resourcesLocatedInBundle");

			if (resourcesLocatedInBundle != null) {
				resourcesLocatedInBundle.booleanValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return scene;

	}

	/**
	 * Loads a given <code>GIScene</code> into memory adding all actors and
	 * actions that the scene has
	 * 
	 * @param scene
	 *            <code>GIScene</code> to be loaded
	 */
	public void loadScene(GIScene scene) {
		Calendar timestampInit = Calendar.getInstance();

		HashMap<String, Object> sceneData = dataForScene(scene);
		ArrayList<HashMap<String, Object>> spriteSheetsData = (ArrayList<HashMap<String, Object>>) sceneData
				.get("spriteSheets");
		HashMap<String, Object> spritesData = (HashMap<String, Object>) sceneData
				.get("sprites");
		HashMap<String, Object> textManagementData = (HashMap<String, Object>) sceneData
				.get("managedTexts");

		// Text management data is set before any actor is added, so the isManaged checks during
		// loading see this scene's rules.
		GITextManager.sharedGITextManager().setManagementData(
				textManagementData);

		// Sprite sheets are added before sprites.
		addSpriteSheetsActors(spriteSheetsData, scene);

		addActorsFromData(spritesData, scene);


		Calendar timestampEnd = Calendar.getInstance();
		Log.d(GISceneLoader.class.getSimpleName(), "Loaded scene " + scene.getName()
				+ ", operation time " + (timestampEnd.getTimeInMillis() - timestampInit.getTimeInMillis())
				+ " ms");
	}

	/**
	 * Returns the data corresponding to the given <code>GIScene</code>
	 * 
	 * @param scene
	 *            <code>GIScene</code> to fetch its data
	 * @return Data slice with the scene's information
	 */
	public HashMap<String, Object> dataForScene(GIScene scene) {
		return dataForSceneNamed(scene.getName());
	}

	/**
	 * Returns the data corresponding to the <code>GIScene</code> with name
	 * given by the parameter <code>sceneName</code>
	 * 
	 * @param sceneName
	 *            Name of the <code>GIScene</code> that wants to be fetched
	 * @return Data slice with the scene's information
	 */
	public HashMap<String, Object> dataForSceneNamed(String sceneName) {
		HashMap<String, Object> sceneData = (HashMap<String, Object>) scenesData
				.get(sceneName);

		// The assert only runs when assertions are enabled; otherwise an unknown name returns
		// null.
		assert sceneData != null : "Data for scene " + sceneName + " not found";

		return sceneData;
	}

	/**
	 * Adds all the spriteSheets in the data slice given by the parameter
	 * <code>actorsData</code> to the specified <code>GIScene</code>
	 * 
	 * @param actorsData
	 *            Information about the spriteSheets that wants to be added
	 * @param scene
	 *            The <code>GIScene</code> in where the actors will be added
	 */
	public void addSpriteSheetsActors(
			ArrayList<HashMap<String, Object>> actorsData, GIScene scene) {
		GIActorFactory actorFactory = GIActorFactory.sharedGIActorFactory();

		if (actorsData != null) {
			for (HashMap<String, Object> actorData : actorsData) {
				HashMap<String, Object> actorMutableData = new HashMap<String, Object>();
				// HashMap.clone gives a shallow copy, so adding actorType does not alter the scene
				// data that is kept for later lookups.
				actorMutableData = (HashMap<String, Object>) actorData.clone();
				actorMutableData.put("actorType", "CCSpriteSheet");
				String name = (String) actorMutableData.get("name");
				// zIndex is required here; a missing or non-numeric value throws
				// NumberFormatException.
				int zIndex = Integer.parseInt((String) actorMutableData
						.get("zIndex"));

				GIActor spriteSheetActor = actorFactory.actorWithName(name,
						actorMutableData);

				scene.addSpriteSheet(spriteSheetActor, zIndex);
			}
		}
	}

	/**
	 * Adds all the actors in the data slice given by the parameter
	 * <code>actorsData</code> to the specified parent <code>GIActor</code>
	 * 
	 * @param actorsData
	 *            Information about the actors that wants to be added
	 * @param parent
	 *            The <code>GIActor</code> in where the actors will be added
	 */
	public void addActorsFromData(HashMap<String, Object> actorsData,
			GIActor parent) {

		if (actorsData != null) {
			GIActorFactory actorFactory = GIActorFactory.sharedGIActorFactory();

			/*
			 * Obtenemos el conjunto de llaves (nombres de actores) Si fue
			 * definida la macro en GITBMacros, estas estaran ordenadas por su
			 * nombre GITB_ADD_ACTORS_ORDERED_BY_NAME
			 */

			Set<String> actorsNames;
			// HashMap key order is unspecified, so the TreeSet gives a repeatable alphabetical
			// order in which children are added.
			if (GITBMacros.GITB_ADD_ACTORS_ORDERED_BY_NAME()) {
				actorsNames = new TreeSet<String>(actorsData.keySet());
			} else {
				actorsNames = actorsData.keySet();
			}

			for (String actorName : actorsNames) {
				GIActor realParent = parent;
				HashMap<String, Object> actorData = (HashMap<String, Object>) actorsData
						.get(actorName);

				GIActor actor = actorFactory.actorWithName(actorName, actorData);

				// Defaults to 0 when zIndex is missing or cannot be parsed.
				int zIndex = 0;
				if (actorData.get("zIndex") != null) {
					try {
						zIndex = Integer
								.parseInt((String) actorData.get("zIndex"));
					} catch (Exception e) {
					}
				}
				realParent.addChild(actor, zIndex);

				boolean managed = isManaged(actor);
				if (managed) {
					GITextManager.sharedGITextManager().manageActor(actor);
				}

				HashMap<String, Object> actionsData = (HashMap<String, Object>) actorData
						.get("animations");
				if (actionsData != null) {
					// The actions map is built from every animation, even when only enter is
					// loaded now.
					buildActionsMapForActor(actor, actionsData);

					if (actorData.get("loadActionsOnDemand") != null) {
						actor.setLoadActionsOnDemand(Boolean
								.parseBoolean((String) actorData
										.get("loadActionsOnDemand")));

					}

					// On-demand actors get only their enter action here; the others come later
					// through loadAction.
					if (actor.getLoadActionsOnDemand() != null
							&& actor.getLoadActionsOnDemand()) {
						addActions("enter", actionsData, actor);

					} else {
						addActions(actionsData, actor);
					}
				}

				// Recurses with this actor as parent, so nesting follows the data.
				if (actorData.get("sprites") != null) {
					addActorsFromData(
							(HashMap<String, Object>) actorData.get("sprites"),
							actor);
				}
			}

		}
	}

	/**
	 * Checks if the specified <code>GIActor</code> must be managed for text,
	 * as decided by the <code>GITextManager</code> from the actor's name.
	 * 
	 * @param actor
	 *            <code>GIActor</code> to be checked
	 * @return Indication if the given actors must be managed for text
	 */
	public boolean isManaged(GIActor actor) {
		boolean result = GITextManager.sharedGITextManager().hasToBeManaged(
				actor.getName());

		return result;
	}

	/**
	 * Builds an action association map for the given <code>GIActor</code>.
	 * This map is later used to retrieve the corresponding action for an actor.
	 * 
	 * @param owner
	 *            <code>GIActor</code> owner of the animations
	 * @param actionData
	 *            Information about the animations (actions)
	 */
	public void buildActionsMapForActor(GIActor owner,
			HashMap<String, Object> actionData) {
		Object[] actionsId = actionData.keySet().toArray();
		HashMap<String, Object> map = new HashMap<String, Object>();

		for (Object actionIdObject : actionsId) {
			String actionId = (String) actionIdObject;
			// Example: touch{a,b} has event name touch, and when GITBMacros accepts that name,
			// touch{a} and touch{b} both map to touch{a,b}. Keys without a brace map to
			// themselves, keys whose event name is not accepted are left out, and arguments are
			// not trimmed, so touch{a, b} yields touch{ b}.
			String[] components = actionId.split("\\{");
			String eventName = components[0];

			if (GITBMacros.GITB_IS_PREDEFINED_ACTION(eventName)) {
				Integer componentsCount = components.length;
				if (componentsCount > 1) {
					String values = components[componentsCount - 1].replaceAll(
							"\\}", "");
					String[] arguments = values.split(",");

					for (String argument : arguments) {
						// Crear las llaves con los nombres de las animaciones
						String key = eventName + "{" + argument + "}";
						map.put(key, actionId);
					}

				} else {
					map.put(actionId, actionId);
				}
			}
		}

		// Guardar el mapa de las acciones en la clase
		owner.setActionsMap(map);
	}

	/**
	 *
	 * Loads a single animation (action) of the full collection on an specified
	 * <code>GIScene</code>. The actor owner of the action to load is specified
	 * by the parameter <code>owner</code>
	 * 
	 * @param actionName
	 *            Name of the action to load
	 * @param scene
	 *            <code>GIScene</code> that contains the action to load
	 * @param owner
	 *            Owner actor to which the action will be added
	 */
	public void loadAction(String actionName, GIScene scene, GIActor owner) {
		String actorName = owner.getName();
		HashMap<String, Object> sceneData = dataForScene(scene);
		HashMap<String, Object> targetData = null;

		// Crear una copia de los sprites para iterar sobre ellos
		HashMap<String, Object> spritesData = new HashMap<String, Object>(
				(HashMap<String, Object>) sceneData.get("sprites"));

		if (spritesData != null) {
			List<String> spriteNames = new ArrayList<String>(
					spritesData.keySet());

			// Breadth-first search through nested sprites; the first name that matches the actor's
			// name, ignoring case, wins.
			while (spriteNames.size() > 0) {
				String spriteName = spriteNames.get(0);
				HashMap<String, Object> spriteData = (HashMap<String, Object>) spritesData
						.get(spriteName);

				if (spriteName.equalsIgnoreCase(actorName)) {
					targetData = (HashMap<String, Object>) spriteData
							.get("animations");
					break;
				}

				HashMap<String, Object> childsData = (HashMap<String, Object>) spriteData
						.get("sprites");

				if (childsData != null) {
					Object[] childs = childsData.keySet().toArray();

					for (Object childName : childs) {
						String childNameString = (String) childName;
						// Children are stored under their bare names, so a child that shares a
						// name with another queued sprite replaces that sprite's data in the copy.
						spriteNames.add(childNameString);
						spritesData
								.put(childNameString,
										childsData.get(childNameString));
					}
				}

				spritesData.remove(spriteName);
				spriteNames.remove(0);
			}
		}

		// No match means no actions are added.
		if (targetData != null) {
			addActions(actionName, targetData, owner);
		}
	}

	/**
	 * Instantiates and adds to the <code>GIActor</code> argument
	 * <code>actor</code> the <code>GIActionWrapper</code> objects linked to the
	 * action that has the specified <code>actionName</code>
	 * 
	 * @param actionName
	 *            Name of the associated animation (action)
	 * @param actionsData
	 *            Information about the animation that wants to be added
	 * @param actor
	 *            Target <code>GIActor</code> to own the animation (action)
	 */
	public void addActions(String actionName,
			HashMap<String, Object> actionsData, GIActor actor) {
		boolean managed = isManaged(actor);
		int currenReadMode = GIEbookModelLocator.sharedGIEbookModelLocator()
				.getReadMode();
		boolean ignorarEnter;

		// In read mode 0, actors managed for text do not get their enter action.
		if (managed && actionName.equals("enter")
				&& currenReadMode == 0) {
			ignorarEnter = true;

		} else {
			ignorarEnter = false;
		}

		if (!ignorarEnter) {
			ArrayList<HashMap<String, Object>> actionData = (ArrayList<HashMap<String, Object>>) actionsData
					.get(actionName);

			if (actionData != null) {
				GIActionFactory actionFactory = GIActionFactory
						.sharedGIActionFactory();

				int animDatCount = actionData.size();
				GIActionWrapper[] actions = new GIActionWrapper[animDatCount];

				// Keeps the order of the data list for the wrappers handed to the actor.
				for (int i = 0; i < animDatCount; i++) {

					GIActionWrapper action = actionFactory.actionWithName(
							actionName, actionData.get(i), actor);

					actions[i] = action;
				}

				actor.addActions(actions, actionName);

			}
		}
	}

	/**
	 * Instantiates and adds to the <code>GIActor</code> argument
	 * <code>actor</code> all the <code>GIActionWrapper</code> objects linked to
	 * each of the actions contained in the data slice <code>actionsData</code>
	 * 
	 * @param actionsData
	 *            Data slice with all the animations to be added
	 * @param actor
	 *            Target <code>GIActor</code> to own the animations (actions)
	 */
	public void addActions(HashMap<String, Object> actionsData, GIActor actor) {
		// Every key goes through the single-action overload, so the same enter rule applies.
		Object[] allKeys = actionsData.keySet().toArray();

		int keysCount = allKeys.length;
		for (int i = 0; i < keysCount; i++) {
			String actionName = (String) allKeys[i];
			addActions(actionName, actionsData, actor);
		}
	}

	/**
	 * Releases the <i>Singleton</i> instances of <code>GIActorFactory</code>,
	 * <code>GISceneFactory</code>, <code>GIActionFactory</code>,
	 * <code>GITextManager</code> and <code>GISceneLoader</code>
	 */
	public static void end() {
		// Releases shared factories and the text manager as well; a new loader starts with null
		// scenesData, so setScenesData must be called again.
		GIActorFactory.end();
		GISceneFactory.end();
		GIActionFactory.end();
		GITextManager.end();
		sharedGISceneLoader = null;
	}

	// *************************************************************************
	// ************************* SETTERS & GETTERS *****************************
	// *************************************************************************
	public HashMap<String, Object> getScenesData() {
		return scenesData;
	}

	public void setScenesData(HashMap<String, Object> scenesData) {
		this.scenesData = scenesData;
	}
}
