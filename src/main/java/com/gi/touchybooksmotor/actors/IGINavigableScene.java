/*
 * Button operations that GINavigableScene implements: deriving the pressed-image name, building a
 * button's data map, showing or removing a button, and reporting a press to the delegate.
 */
package com.gi.touchybooksmotor.actors;

import java.util.HashMap;

public interface IGINavigableScene {
	
	public String selectedImageFromDefaultImage(String defaultImage);
		
	public HashMap<String, Object> dataForButton(String buttonName, String defaultImage);
	
	public GIActorMenuButton setButtonHidden(boolean hidden, String buttonName);
	
	public void informToDelegate(GIActorMenuButton pressedButton);
}
