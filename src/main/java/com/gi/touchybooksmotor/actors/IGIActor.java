package com.gi.touchybooksmotor.actors;

import com.gi.touchybooksmotor.actions.GIActionWrapper;
import com.gi.touchybooksmotor.inputs.GIInput;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contract for actors: a named node with child actors, z-ordering and named action groups.
 */
public interface IGIActor {
	

	/**
	 * @brief Adds a child actor to the receiver actor. The child will be added in the receiver node
	 * 
	 * @param actor
	 */
	public GIActor addChild(GIActor actor);

	/**
	 * @brief Adds a child actor to the receiver actor with a z-index. The child will be added in the receiver node.
	 * @param actor
	 * @param z
	 */
	public GIActor addChild(GIActor actor, Integer z);

	/**
	 * @brief Adds an array of action wrappers to the an action group with name groupName in the receiver actor.
	 * @param sequence
	 * @param groupName
	 */
	public void addActions(GIActionWrapper[] sequence, String groupName);

	public void onInputReceived(GIInput input);

	public void removeAllChildren();

	/**
	 * GIScene overrides this to turn off input and stop all sounds before the parent's exit steps.
	 */
	public void prepareForExit();

	/**
	 * GIScene overrides this to start its background music when a path is set.
	 */
	public void onEnter();

	public void changeTexture(String imageName);

	/**
	 * @brief Runs all actions in a particular actionGroup.
	 * @param actionGroup group of actions to run
	 */
	public void runActionNamed(String actionGroup);

	public void stopActionNamed(String actionGroup);

	public GIActor childByName(String actorName);

	public void removeChild(GIActor child);

	/**
	 * Removes a child found by its actor name.
	 */
	public void removeChildNamed(String actorName);

	public void removeFromParent();

	/**
	 * @brief Runs the particular named action group on the target actors.
	 * @param targets
	 * @param actionGroup
	 */
	public void searchTargetAndRunAction(ArrayList<HashMap<String, Object>> targets, String actionGroup);

	public void sendAtZIndex(Integer z);

	public void sendChild(GIActor child, Integer z);

}
