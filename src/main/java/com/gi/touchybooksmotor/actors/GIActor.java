package com.gi.touchybooksmotor.actors;

import android.util.Log;

import com.gi.touchybooksmotor.actions.GIActionWrapper;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.inputs.GIInput;
import com.gi.touchybooksmotor.loaders.GISceneLoader;
import com.gi.touchybooksmotor.nodes.GINodeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.types.CGPoint;

/**
 * Actor in a tree that mirrors its GINodeWrapper tree; the children list is kept in ascending
 * z-index order, the same order the nodes draw in.
 */
public class GIActor implements IGIActor {
	// Constants
	protected static final String TAG = GIActor.class.getSimpleName();
	
	// Variables
	// IGIActor interface
	protected GIScene scene;
	protected GIActor parent;
	protected String name;
	protected String state;
	protected List<GIActor> children;
	protected HashMap<String, Object> actions;
	protected GINodeWrapper node;
	protected Boolean active;
	protected Boolean touchable;
	
	// IGIActor private not accessible
	private Boolean visible;
	private Boolean draggable;
	private Boolean loadActionsOnDemand;
	private Boolean runActionOnEnter;
	private HashMap<String, Object> actionsMap;
	
	// Methods
	/**
	 * Constructor of this class
	 * @param name			- Actor's name
	 * @param node			- GINodeWraper associated with this actor
	 */
	public GIActor(String name, GINodeWrapper node) {
		// With a null node the constructor returns at once, so every field stays null, including
		// children and actions.
		if(node == null) {
			return;
		}
		
		this.name				= name;
		
		this.state				= GITBMacros.GITB_DEFAULT_STATE;
		this.children			= new ArrayList<GIActor>();
		this.actions			= new HashMap<String, Object>();

		this.node				= node;
		// Links the node back to this actor so the node can reach its owner.
		this.node.setOwner(this);

		this.visible 			= true;
		this.active 			= true;
		this.touchable 			= false;
		this.draggable 			= false;
		this.loadActionsOnDemand= true;
		this.runActionOnEnter 	= false;
	}
	
	/**
	 * This method is a breadth-first search to find a child / family with a given name
	 * @param actorName	- Actor's name to search
	 */
	public GIActor childByName(String actorName) {
		// Checks this actor's own name first, then each level in children-list order, so the
		// shallowest match wins. Returns null and logs an error when nothing matches. actorName
		// must not be null.
		GIActor result = null;
		
		if(actorName.equals(this.name)) {
			result = this;
		} else {
			List<GIActor> childrenQueue = new ArrayList<GIActor>();
			childrenQueue.add(this);
			
			while(childrenQueue.size() > 0 && result == null) {
				GIActor actor = childrenQueue.get(0);
				
				for (GIActor child : actor.children) {
					if(child.name.equals(actorName)) {
						result = child;
						break;
					} else {
						childrenQueue.add(child);
					}
				}
				
				// The head leaves the queue only after its children were enqueued. The loop ends
				// on a match or when the queue is empty.
				childrenQueue.remove(0);
			}
		}
		
		if(result == null) {
			Log.e(TAG, "Actor " + actorName + " is not family of actor " + this.name);
		}
		
		return result;
	}
	
	/**
	 * Add child to actor with z index = 0
	 */
	public GIActor addChild(GIActor child) {
		return addChild(child, 0);
	}
	
	/**
	 * Add child to actor's children list
	 */
	public GIActor addChild(GIActor child, Integer zIndex) {
		if(child != null) {
			// Adding an actor that is already a child does nothing; its parent and scene are left
			// as they are.
			Integer index = this.children.indexOf(child);
			
			if(index == -1) {
				child.setParent(this);
				child.setScene(this.scene);
				
				// The child goes before the first child whose z index is >= zIndex. For example,
				// with z indices 0,2,5 and zIndex 2 it lands at index 1, so among equal z indices
				// the newest comes first.
				Integer insertionIndex = this.insertionIndexForZOrder(zIndex);
				
				this.children.add(insertionIndex, child);
				
				if(child.node != null)
					this.node.addChild(child.node, zIndex);
			}
		} else {
			Log.e(TAG, "Can't add NULL actor");
		}
		
		return this;
	}
	
	/**
	 * Send actor at specific z index to sort the array in the cocos node
	 */
	public void sendAtZIndex(Integer zIndex) {
		// parent must be set; for an actor not in a tree this throws.
		this.parent.sendChild(this, zIndex);
	}
	
	/**
	 * Send a child at specific z index to sort the array in the cocos node
	 */
	public void sendChild(GIActor child, Integer zIndex) {
		Integer oldIndex = this.children.indexOf(child);
		
		if(oldIndex != -1) {
			// newIndex is computed after the child is removed, so the child does not count itself.
			this.children.remove(oldIndex.intValue());
			Integer newIndex = this.insertionIndexForZOrder(zIndex);
			
			this.children.add(newIndex, child);
			
			if(child.node != null) {
				this.node.reorderChild(child.node, zIndex);
			}
		}
	}
	
	/**
	 * Remove child from children's array 
	 */
	public void removeChild(GIActor child) {
		Integer index = this.children.indexOf(child);
		
		if(index != -1) {
			// Removing an actor that is not a direct child does nothing.
			child.setParent(null);
			child.setScene(null);
			
			if(child.node != null)
				this.node.removeChild(child.node);
			
			this.children.remove(index.intValue());
		}
	}
	
	public void removeChildNamed(String childName) {
		GIActor child = this.childByName(childName);
		// childByName may return this actor or a deeper descendant. removeChild only acts on
		// direct children, so any other result, or null, changes nothing.
		this.removeChild(child);
	}
	
	/**
	 * Remove all children from children's array 
	 */
	public void removeAllChildren() {
		// Each child is torn down recursively: scene, parent, name and both action maps are
		// cleared. A removed child has no actions left and would need them registered again.
		this.node.removeAllChildren();
		
		for (GIActor child : children) {
			child.setScene(null);
			child.setParent(null);
			child.setName(null);
			
			if(child.actions != null) {
				child.actions.clear();
				child.actions = null;
			}
			
			if(child.actionsMap != null) {
				child.actionsMap.clear();
				child.actionsMap = null;
			}
			
			if(child.children != null)
				child.removeAllChildren();
		}
		
		this.children.clear();
	}
	
	/**
	 * Remove actor from it's parent 
	 */
	public void removeFromParent() {
		this.parent.removeChild(this);
	}
	
	/**
	 * Check if is enabled run enter action 
	 */
	public void onEnter() {
		if(this.runActionOnEnter) {
			// "enter" goes through the same state lookup as any other action.
			this.runActionNamed("enter");
		}
	}
	
	/**
	 * Add actions to the actor 
	 */
	public void addActions(GIActionWrapper[] actions, String actionName) {
		assert (actions != null):"Adding empty actions " + actionName + " to actor " + this.name;
		assert (actionName != null):"Adding actions with name to actor " + this.name;
		
		// Registering an "enter" action switches runActionOnEnter on; later registrations never
		// switch it off. Reusing a name replaces the earlier array.
		if(this.runActionOnEnter == false && actionName.equals("enter")) {
			this.runActionOnEnter = true;
		}
		
		this.actions.put(actionName, actions);
	}
	
	/**
	 * Run the actions registered in the actor under the given name
	 */
	public void runActionNamed(String actionName) {
		String searchedName;
		
		// The event name is the text before the first "{". For example, "touch{red}" gives
		// "touch".
		String[] components = actionName.split("\\{");
		String eventName = components[0];
		
		Boolean isPredefined = GITBMacros.GITB_IS_PREDEFINED_ACTION(eventName);
		Boolean inDefaultState = this.state.equals(GITBMacros.GITB_DEFAULT_STATE);
		
		// For predefined events outside the default state, actionsMap is keyed by name plus state.
		// For example, "touch" in state "open" looks up "touch{open}" and falls back to
		// "touch{*}". actionsMap must be set whenever state is not the default.
		if(isPredefined && !inDefaultState) {
			String mapKey = actionName + "{" + this.state + "}";
			searchedName = (String)this.actionsMap.get(mapKey);
			
			if(searchedName == null) {
				searchedName = eventName + "{*}";
			}
		} else {
			searchedName = actionName;
		}
		
		// Search for action with name
		GIActionWrapper[] actions = (GIActionWrapper[])this.actions.get(searchedName);
		
		// A missing action set is loaded once through the scene loader, which should register it
		// on this actor. If it is still absent, an error is logged.
		if(actions == null) {
			GISceneLoader.sharedGISceneLoader().loadAction(searchedName, this.scene, this);
			actions = (GIActionWrapper[])this.actions.get(searchedName);
		}
		
		// Execute the action
		if(actions != null) {
			// The set runs only when none of its actions is still running; otherwise the call is
			// dropped with a warning. Null entries are skipped.
			if(this.hasFinishedActions(actions)) {
				for(GIActionWrapper action : actions) {
					if(action != null)
						this.node.runAction(action);
				}
			}
		} else {
			Log.e(TAG, "Actor " + this.name + " doesn't respond to action " + actionName);
		}
	}
	
	/**
	 * Run find the first Target actor that touches actor and run his action
	 */
	public void searchTargetAndRunAction(ArrayList<HashMap<String, Object>> targetsData, String actionType) {
		// Targets are tried in list order, and the first actor whose node intersects this one
		// wins. A "scene" entry only records its action and the search continues, so a later
		// intersecting target overrides it.
		GIActor finalActor = null;
		String actionName = null;
		Boolean isTypeDrop = actionType.equals("dropEnd");
		
		for(HashMap<String, Object> targetData : targetsData) {
			String targetName = (String)targetData.get("actor");
			GIActor targetActor = this.scene.childByName(targetName);
			
			if(targetActor == null) { 
				if(targetName.equals("scene")) 
					actionName = (String)targetData.get("action");
			} else {
				if(targetActor.node.intersectWithNode(this.node)) {
					finalActor = targetActor;
					actionName = (String)targetData.get("action");
					break;
				}
			}
		}
		
		// "dropEnd" runs the found action on this actor; other types run it on finalActor.
		if(isTypeDrop && actionName != null) {
			this.runActionNamed(actionName);
		} else if(actionName != null && finalActor != null) {
			finalActor.runActionNamed(actionName);
		}
	}
	
	/**
	 * Stop all actions with the given name of the actor
	 */
	public void stopActionNamed(String actionName) {
		GIActionWrapper[] actions = (GIActionWrapper[])this.actions.get(actionName);
		
		if(actions != null) {
			for(GIActionWrapper action : actions) {
				this.node.stopAction(action);
			}
		} else {
			Log.e(TAG, "Actor " + this.name + " doesn't respond to action " + actionName);
		}
	}
	
	/**
	 * This method searchs for interactions types and is overriden in specific actors
	 */
	public void onInputReceived(GIInput input) {
		// Children see the input first. This actor reacts only if none of them handled it and it
		// is active.
		this.dispatchInput(input);
		
		if(input.getHandled() == false && this.active) {
			// Input types: 1 shake start, 2 shake end, 3 touch began, 4 touch moved, 5 touch ended
			if(input.getInputType() == 1) {
				this.runActionNamed("shakeStart");
			} else if(input.getInputType() == 2) {
				this.runActionNamed("shakeEnd");
			} else if(input.getInputType() == 3) {
				if(this.node.interactionBoxContainsPoint(input.originPoint())) {
					// Draggable takes priority over touchable. Becoming the target routes the
					// later moved and ended inputs to this actor.
					if(this.draggable) {
						input.setTargetActor(this);
						input.setHandled(true);
						this.runActionNamed("dragBegin");
					} else if(this.touchable) {
						input.setHandled(true);
						this.runActionNamed("touch");
					}
				}
			} else if(input.getInputType() == 4) {
				if(input.getTargetActor() == this) {
					input.setHandled(true);
					this.updatePositionFromInput(input);
					this.runActionNamed("dragging");
				}
			} else if(input.getInputType() == 5) {
				if(input.getTargetActor() == this) {
					// A route of at most two points counts as a tap for a touchable actor; a
					// longer route ends as a drop.
					if(this.touchable && input.getRoute().size() <= 2) {
						input.setHandled(true);
						this.runActionNamed("touch");
					} else {
						input.setHandled(true);
						this.runActionNamed("drop");
					}
				}
			}
		}
	}
	
	/**
	 * Change texture in specific node / actor
	 */
	public void changeTexture(String textureFile) {
		this.node.setTextureFile(textureFile);
	}
	
	/**
	 * Stop all actions of the actor and its children
	 */
	public void prepareForExit() {
		this.stopAllActions();
		
		for (GIActor child : children) {
			child.prepareForExit();
		}
	}
	
	/**
	 * Only the node changes; getVisible keeps returning the value set in the constructor.
	 */
	public void setVisible(Boolean visible) {
		this.node.setVisible(visible);
	}
	
	/**
	 * Stop all actions running in the actor
	 */
	public void stopAllActions() {
		node.stopAllActions();
		
		for (GIActor child : children) {
			// Only the nodes of direct children are stopped here; prepareForExit recurses for
			// deeper levels.
			child.node.stopAllActions();
		}
	}
	
	public void setScene(GIScene scene) {
		this.scene = scene;
	}
	
	public void setParent(GIActor parent) {
		this.parent = parent;
	}
	
	/**
	 * Check if all the given actions have finished
	 */
	public boolean hasFinishedActions(GIActionWrapper[] actions) {
		boolean finished = this.node.areActionsFinished(actions);
		
		if(!finished) {
			String className = GIActor.class.getSimpleName();
			Log.w(className, "Actor " + this.getName() + " has not finished his actions yet");
		}
		
		return finished;
	}
	
	/**
	 * Calculate the index when there you want to insert substitute a children by z index value
	 */
	public Integer insertionIndexForZOrder(Integer zIndex) {
		// Counts the leading children whose z index is below zIndex. This relies on children
		// already being sorted ascending.
		Integer result = 0;
		
		for (GIActor child : children) {
			if (child.node.zIndex() >= zIndex) {
				break;
			}
			
			result++;
		}
		
		return result;
	}
	
	/**
	 * A function to compare by name the children to dispatch the action 
	 */
	private class ComparatorGIActorByName implements Comparator<GIActor> {
		public int compare(GIActor object1, GIActor object2) {
			return sortActorsByName(object1, object2);
		}
	}
	
	/**
	 * Compare two actors by name in descending order
	 */
	public Integer sortActorsByName(GIActor actor1, GIActor actor2) {
		// The arguments are swapped so names sort descending; "b" comes before "a".
		return actor2.name.compareTo(actor1.name);
	}
	
	/**
	 * Depending on input and actor's order in the scene, certains inputs re dispatched
	 */
	public void dispatchInput(GIInput input) {
		// Children are tried either by name descending or from the end of the list, which means
		// highest z index first. Dispatch stops at the first child that handles the input.
		if(GITBMacros.GITB_DISPATCH_TOUCH_BY_ACTOR_NAME()) {
			List<GIActor> childrenByName = new ArrayList<GIActor>(this.children);
			Collections.sort(childrenByName, new ComparatorGIActorByName());
			
			for(int index=0;index<childrenByName.size();index++) {
				GIActor child = childrenByName.get(index);
				
				child.onInputReceived(input);
				
				// Stop dispatching once the input has been handled
				if(input.getHandled()) {
					break;
				}
			}
		} else {
			for(int index=this.children.size()-1;index>=0;index--) {
				GIActor child = this.children.get(index);
				
				child.onInputReceived(input);
				
				// Stop dispatching once the input has been handled
				if(input.getHandled()) {
					break;
				}
			}
		}
	}
	
	/**
	 * Calculate the position when child is dragged
	 */
	public void updatePositionFromInput(GIInput input) {
		CGPoint currentPosition = this.node.position();
		CGPoint delta = this.positionChangeFromInput(input);
		CGPoint newPosition = CGPoint.make(currentPosition.x + delta.x, currentPosition.y + delta.y);
		
		this.node.setPosition(newPosition);
	}
	
	/**
	 * Calculate the point to move the child
	 */
	public CGPoint positionChangeFromInput(GIInput input) {
		// Uses the last two route points, so the route needs at least two. For example, (10,10) to
		// (13,8) gives a delta of (3,-2).
		Integer routeLength = input.getRoute().size();
		CGPoint prevPosition = input.getRoute().get(routeLength-2);
		CGPoint currPosition = input.getRoute().get(routeLength-1);
		
		return CGPoint.make(currPosition.x - prevPosition.x, currPosition.y - prevPosition.y); 
	}
	
	// Getters & Setters
	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(Boolean touchable) {
		this.touchable = touchable;
	}
	
	public Boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(Boolean draggable) {
		this.draggable = draggable;
	}

	public Boolean getLoadActionsOnDemand() {
		return loadActionsOnDemand;
	}

	public void setLoadActionsOnDemand(Boolean loadActionsOnDemand) {
		this.loadActionsOnDemand = loadActionsOnDemand;
	}

	public GINodeWrapper getNode() {
		return node;
	}

	public void setNode(GINodeWrapper node) {
		this.node = node;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public List<GIActor> getChildren() {
		return children;
	}

	public void setChildren(List<GIActor> children) {
		this.children = children;
	}

	public HashMap<String, Object> getActions() {
		return actions;
	}

	public void setActions(HashMap<String, Object> actions) {
		this.actions = actions;
	}

	public HashMap<String, Object> getActionsMap() {
		return actionsMap;
	}

	public void setActionsMap(HashMap<String, Object> actionsMap) {
		this.actionsMap = actionsMap;
	}

	public Boolean getRunActionOnEnter() {
		return runActionOnEnter;
	}

	public void setRunActionOnEnter(Boolean runActionOnEnter) {
		this.runActionOnEnter = runActionOnEnter;
	}

	public GIScene getScene() {
		return scene;
	}

	public GIActor getParent() {
		return parent;
	}

	public Boolean getVisible() {
		return visible;
	}
}
