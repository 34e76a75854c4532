package com.gi.touchybooksmotor.managers;

import com.gi.touchybooksmotor.actors.GIActor;

/**
 * GITextManager
 * This manager is responsible of handling the activity for a group of actors that are part of a book text, it allows to suggest to the scene
 * if the conditions to change page are achieved or not, based on the text, the animations and what is being required to be done before moving
 * to next page. Get in touch with the delegate methods in order to allow or block the page change.
 *
 */
public interface IGITextManager 
{

    /**
     * Called to check if a page change in the given direction is allowed.
     * @param isNext
     * @return
     */
    public boolean allowPageChange(boolean isNext);
    
	/**
     * Called to check if the given name is part of the actors being managed by this manager.
     * @param name
     * @return
     */
    public boolean hasToBeManaged(String name);
    
    /**
     * Called to add an actor that is part of the text manager and require to be managed by this. the name
     * of the actor is used as an identifier.
     * @param actor
     */
    public void manageActor(GIActor actor) ;

    
}
