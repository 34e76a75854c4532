package com.gi.touchybooksmotor.managers;

import android.util.Log;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.managers.delegate.IGIPageChangeDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GITextManager
 * This manager is responsible of handling the activity for a group of actors that are part of a book text, it allows to suggest to the scene
 * if the conditions to change page are achieved or not, based on the text, the animations and what is being required to be done before moving
 * to next page. Get in touch with the delegate methods in order to allow or block the page change.
 *
 */
public class GITextManager implements IGITextManager , IGIPageChangeDelegate
{	
    /**
     * Defines the behavior that can be assign to the book for the autopilot mode
     ***/
    public static final int PAGE_LOCK_UNTIL_TEXT_READ = 0;
    
    /**
     * Defaults to 0, which is PAGE_LOCK_UNTIL_TEXT_READ, so text locking applies unless another
     * value is set.
     */
    private int readForMyselfBehavior;
    
    private HashMap<String, Object> managementData;
     
    /**
     * The list order defines the text order, and currentTextIndex indexes this list.
     */
    private List<String> managedActorsNames;
    private HashMap<String, Object> managedActors;
    /**
     * allowPageChange treats indices 0 to managedTextsCount - 1 as the texts. Zero disables the
     * lock.
     */
    private Integer managedTextsCount = 0;
    /**
     * Stays at -1 until set through setCurrentTextIndex.
     */
    private Integer currentTextIndex;
    
    private static GITextManager sharedGITextManager = null;
    
    public GITextManager()
    {
    	// Every construction, including the one after end(), registers that instance as a
    	// page-change delegate.
    	GISceneManager.sharedGISceneManager().addPageChangeDelegate(this);
    	managedActors = new HashMap<String, Object>();
    	currentTextIndex = -1;
    	managedActorsNames = new ArrayList<String>(); 
    }
    

    public static GITextManager sharedGITextManager()
    {
    	
        if (sharedGITextManager == null)
        {
        	sharedGITextManager = new GITextManager();
        }
        return sharedGITextManager;
    }
    
    public boolean hasToBeManaged(String name)
    {
        /*
         * Check if the actor is being recognized as being part of the text manager
         * in order to require that all actors with the same name of the instance are managed
         * by this manager. 
         */
    	
        return managedActorsNames.contains(name);
    }
    
    public void manageActor(GIActor actor)
    {
        /*
         * Called to add an actor that is part of the text manager and require to be managed by this. the name
         * of the actor is used as an identifier.
         */

        String name = actor.getName();
        
        // Only actors whose name is already listed are stored. A later actor with the same name
        // replaces the earlier one, and unlisted actors are only logged.
        Integer index = managedActorsNames.indexOf(name);
        if (index >= 0)
        {
        	managedActors.put(name,actor);
        }        
        else
        {
        	Log.e(GITextManager.class.getSimpleName() , String.format("Actor %s it's not being managed", name ));
        }
    }
    
    /**
     * The lock applies only with PAGE_LOCK_UNTIL_TEXT_READ, read mode 0 and at least one text. In
     * that case a page turn moves between texts instead until the last text (forward) or the first
     * (back) is shown.
     */
    public boolean allowPageChange(boolean isNext)
    {
    	boolean allowed = true;
    	switch (readForMyselfBehavior)
    	{
    	case PAGE_LOCK_UNTIL_TEXT_READ:

    		if (GIEbookModelLocator.sharedGIEbookModelLocator().getReadMode() == 0)
    		{
    			if (managedTextsCount>0)
    			{
    				Integer nextIndex;
    				if (isNext)
    				{
    				    // Example: with 3 texts at index 0, forward is refused and index 1 is
    				    // shown. At index 2, forward is allowed.
    				    allowed = (managedTextsCount==currentTextIndex+1);
    					nextIndex = currentTextIndex +1;
    				}
    				else
    				{
    					allowed = (currentTextIndex==0);
    					nextIndex = (Integer) (currentTextIndex -1);
    				}
    				
    				if (!allowed)
    				{
    					// Requires currentTextIndex and nextIndex to be valid list positions, with
    					// their actors already added through manageActor.
    					GIActor currentText = (GIActor) managedActors.get(managedActorsNames.get(currentTextIndex));
    					GIActor nextText = (GIActor) managedActors.get(managedActorsNames.get(nextIndex));

    					currentText.runActionNamed("onManageOut");
    					nextText.runActionNamed("onManageIn");
    					// The index moves only when the page change was refused.
    					currentTextIndex = nextIndex;
    				}
    			}
    		}
    		// Any other behavior value always allows the page change.
    		break;
    	}
    	return allowed;
    }

    /**
     * Called from the scene to ask if the text manager allows to go to next page based on the current state of actions being controlled by this manager
     * This delegate should allow/disallow page change based on unbinding mode and state 
     * @return
     */
    public boolean shouldChangeToNextPage()
    {
    	 return allowPageChange(true);

     
    }
    
    /**
     * Called from the scene to ask if the text manager allows to go to prev page based on the current state of actions being controlled by this manager.
     * @return
     */
    public boolean shouldChangeToPrevPage()
    {
    	return allowPageChange(false);

    }
    
    /**
     * Releases the shared instance
     */

    public static void end()
    {
    	// Drops only the shared reference; the delegate registration stays with the scene manager.
    	sharedGITextManager =null;
    }
    
	public int getReadForMyselfBehavior() {
		return readForMyselfBehavior;
	}
	public void setReadForMyselfBehavior(int readForMyselfBehavior) {
		this.readForMyselfBehavior = readForMyselfBehavior;
	}
	public HashMap<String, Object> getManagementData() {
		return managementData;
	}
	public void setManagementData(HashMap<String, Object> managementData) {
		this.managementData = managementData;
	}
	public List<String> getManagedActorsNames() {
		return managedActorsNames;
	}
	public void setManagedActorsNames(List<String> managedActorsNames) {
		this.managedActorsNames = managedActorsNames;
	}
	public HashMap<String, Object> getManagedActors() {
		return managedActors;
	}
	public void setManagedActors(HashMap<String, Object> managedActors) {
		this.managedActors = managedActors;
	}
	public Integer getManagedTextsCount() {
		return managedTextsCount;
	}
	public void setManagedTextsCount(Integer managedTextsCount) {
		this.managedTextsCount = managedTextsCount;
	}
	public Integer getCurrentTextIndex() {
		return currentTextIndex;
	}
	public void setCurrentTextIndex(Integer currentTextIndex) {
		this.currentTextIndex = currentTextIndex;
	}
	public static GITextManager getSharedGITextManager() {
		return sharedGITextManager;
	}
	public static void setSharedGITextManager(GITextManager sharedGITextManager) {
		GITextManager.sharedGITextManager = sharedGITextManager;
	}
    
}
