/*
 * A menu button actor that shows one of two textures, normal or selected, and tells a delegate
 * when a touch begins inside its interaction box.
 */
package com.gi.touchybooksmotor.actors;

import com.gi.touchybooksmotor.actors.delegate.IGIActorMenuButtonDelegate;
import com.gi.touchybooksmotor.inputs.GIInput;
import com.gi.touchybooksmotor.nodes.GINodeWrapper;

public class GIActorMenuButton extends GIActor implements IGIActorMenuButton {
	// Variables
	private IGIActorMenuButtonDelegate delegate;
	
	// Menu button extra variables
	private String normalImage;
	private String selectedImage;
	
	public GIActorMenuButton(String name, GINodeWrapper node, String defaultImage, String selectedImage) {
		super(name, node);
		
		this.normalImage = defaultImage;
		this.selectedImage = selectedImage;
		
		// Turns off automatic positioning on the node. The button is touchable from the start,
		// unlike the base actor's default.
		this.node.setAutomaticPosition(false);
		this.touchable = true;
	}

	// Menu button methods
	public void select() {
		this.changeTexture(this.selectedImage);
	}
	
	public void unselect() {
		this.changeTexture(this.normalImage);
	}
	
	/**
	 * This replaces the base handling, so input is not dispatched to children. Only an unhandled
	 * touch-began (type 3) on an active button is acted on: the button is shown as selected before
	 * the delegate is called. setDelegate must have been called before such a touch arrives.
	 */
	public void onInputReceived(GIInput input) {
		if(input.getHandled() == false && this.active) {
			// Input type 3 is touch began
			if(input.getInputType() == 3) {
				if(this.node.interactionBoxContainsPoint(input.originPoint())) {
					this.select();
					this.delegate.actorMenuTouched(this);
					
					input.setHandled(true);
				}
			}
		}
	}

	// Getters & Setters
	public IGIActorMenuButtonDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(IGIActorMenuButtonDelegate delegate) {
		this.delegate = delegate;
	}
}
