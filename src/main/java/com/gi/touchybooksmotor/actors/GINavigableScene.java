/*
 * Shows up to three menu buttons on a scene (previous page, next page, rewind) and passes their
 * presses to a delegate that decides whether the scene changes. The constructor builds each
 * button's data map from the static image names, so those names must be set before the scene is
 * created. The setHide…(Boolean) setters then create or remove the button actors through
 * setButtonHidden and keep the returned references. A touch disables every button, and 0.3 seconds
 * later informToDelegate asks the delegate to move; if the delegate refuses, the buttons are
 * unselected and enabled again.
 */
package com.gi.touchybooksmotor.actors;

import android.util.Log;

import com.gi.touchybooksmotor.actors.delegate.IGIActorMenuButtonDelegate;
import com.gi.touchybooksmotor.actors.delegate.IGINavigableSceneDelegate;
import com.gi.touchybooksmotor.factories.GIActorFactory;
import com.gi.touchybooksmotor.managers.cc2d.GIDirector;
import com.gi.touchybooksmotor.nodes.GINodeWrapper;

import java.util.HashMap;

import org.cocos2d.types.CGSize;

public class GINavigableScene extends GIScene implements IGINavigableScene, IGIActorMenuButtonDelegate {
	public static final String K_PREV_PAGE_ACTOR_NAME 	= "prevPageButton";
	public static final String K_NEXT_PAGE_ACTOR_NAME 	= "nextPageButton";
	public static final String K_REWIND_ACTOR_NAME			= "rewindButton";	
	//Delegate
	private IGINavigableSceneDelegate delegate;
	//Buttons
	private static String prevButtonImage					= null;
	/**
	 * Static, so every instance shares these image names, but each scene reads them only in its
	 * constructor; a null image means setButtonHidden will never create that button.
	 */
	private static String nextButtonImage					= null;
	private static String rewindButtonImage					= null;
	/**
	 * Maps each button name to the data map built by dataForButton, cached once per scene.
	 */
	private HashMap<String, Object> buttonsData;
	private GIActorMenuButton prevSceneButton;
	private GIActorMenuButton nextSceneButton;
	private GIActorMenuButton rewindButton;
	/**
	 * All three flags start true in the constructor, so the first setHide…(Boolean.FALSE) differs
	 * from the flag and creates the button.
	 */
	private boolean hidePrevSceneButton;
	private boolean hideNextSceneButton;
	private boolean hideRewindEbookButton;
	//Const
	public static final float K_LAUNCH_TOUCH_TIME 			= 0.3f;
	
	
	public GINavigableScene(String name, GINodeWrapper node) {
		super(name, node);
		
		buttonsData = new HashMap<String, Object>();
		// Uses the static image values present at construction time; later calls to
		// setPrevButtonImage and the other setters do not change an existing scene.
		buttonsData.put(K_PREV_PAGE_ACTOR_NAME, 	dataForButton(K_PREV_PAGE_ACTOR_NAME,prevButtonImage));
		buttonsData.put(K_NEXT_PAGE_ACTOR_NAME, 	dataForButton(K_NEXT_PAGE_ACTOR_NAME,nextButtonImage));
		buttonsData.put(K_REWIND_ACTOR_NAME, 		dataForButton(K_REWIND_ACTOR_NAME,rewindButtonImage));
		
		hideNextSceneButton = true;
		hidePrevSceneButton = true;
		hideRewindEbookButton = true;
	}

	/**
	 * Carries the pressed button across the delay set in actorMenuTouched, then hands it to
	 * informToDelegate.
	 */
	public class RunnableActorMenuTouched implements Runnable{
		GIActorMenuButton giActorMenuButton;
		
		public RunnableActorMenuTouched(GIActorMenuButton giActorMenuButton){
			this.giActorMenuButton = giActorMenuButton;
		}
		
		@Override
		public void run() {
			informToDelegate(giActorMenuButton);
		}
		
	}
	
	@Override
	public HashMap<String, Object> dataForButton(String buttonName, String defaultImage) {
		// Positions are in screen points with the origin at the bottom left, as cocos2d uses.
		CGSize screenSize = GIDirector.sharedGIDirector().screenSize();
		//position string
		String position = null;
		String anchor = null;
		if (buttonName.equals(K_PREV_PAGE_ACTOR_NAME)) {
			position = "0,0";
			anchor = "0,0";
		}else
		if (buttonName.equals(K_NEXT_PAGE_ACTOR_NAME)) {
			// The width is a float, so a screen 1024 wide gives the position string "1024.0,0";
			// anchor "1,0" pins the button's bottom-right corner to the screen's bottom-right
			// corner.
			position = screenSize.width + "," + 0;
			anchor = "1,0";
		}else
		if (buttonName.equals(K_REWIND_ACTOR_NAME)) {
			// Anchor "0,1" at (0, height) puts the rewind button in the top-left corner.
			position = "0" + "," + screenSize.height;
			anchor = "0,1";
		}else{
			// For an unknown name the map is still returned, with null position and anchor.
			Log.e(GINavigableScene.class.getSimpleName(), "Button unknow: " + buttonName);
		}
		//---------------------
		
		HashMap<String, Object> buttonData = new HashMap<String, Object>();
		//Type
		buttonData.put("actorType", "TBMenuButton");
		//---------------------
		//Anchor
		buttonData.put("anchor", anchor);
		//---------------------
		//Position
		buttonData.put("position", position);
		//---------------------
		//Default image
		buttonData.put("image", defaultImage);
		//---------------------
		//Button on image
		String selectedImage = selectedImageFromDefaultImage(defaultImage);			
		// Null when the default image is null or has no dot.
		buttonData.put("selectedImage", selectedImage);
		//---------------------
		//Disable change position
		buttonData.put("automaticPosition", false);
		//---------------------
		return buttonData;
	}
	
	@Override
	public String selectedImageFromDefaultImage(String defaultImage) {
		String selectedImage = null;
		if (defaultImage != null) {			
			// Only the first two dot-separated pieces are used: "prev.png" gives "prev_on.png",
			// and "a.b.png" gives "a_on.b".
			String[] splitDefaultImage = defaultImage.split("\\.");
			if (splitDefaultImage.length > 1) { //extension
				selectedImage = splitDefaultImage[0] + "_on." + splitDefaultImage[1];
			}
		}
		return selectedImage;
	}
	
	@Override
	public GIActorMenuButton setButtonHidden(boolean hidden, String buttonName) {
		GIActorMenuButton button = null;
		if (hidden) {
			// Hiding returns null, so the caller's stored button reference is cleared as well.
			removeChildNamed(buttonName);
		}else{
			HashMap<String, Object> buttonData = (HashMap<String, Object>) buttonsData.get(buttonName);
			// A button is built only when its name has cached data and a non-null image.
			if (buttonData != null && buttonData.get("image") != null) {
				button = (GIActorMenuButton) GIActorFactory.sharedGIActorFactory().actorWithName(buttonName,buttonData);
				if (button != null) {
					button.setDelegate(this);
					// The maximum z-index draws the button above all other children.
					addChild(button, Integer.MAX_VALUE);
				}
			}
			else {
				Log.e(GINavigableScene.class.getSimpleName(), "Button unknow: " + buttonName);
			}
		}
		return button;
	}

	@Override
	public void actorMenuTouched(GIActorMenuButton giActorMenuButton) {
		if (prevSceneButton != null) {
			// Disabling all buttons at once stops a second press from being handled while the
			// delayed call is pending.
			prevSceneButton.setActive(false);
		}
		if (nextSceneButton != null) {
			nextSceneButton.setActive(false);
		}
		if (rewindButton != null) {
			rewindButton.setActive(false);
		}
		final GIDirector director = GIDirector.sharedGIDirector();
		// 0.3 f × 1000 = 300 ms; the runnable is posted to the OpenGL view's message queue, not
		// run on the caller's stack.
		director.getDirector().getOpenGLView().postDelayed(new RunnableActorMenuTouched(giActorMenuButton),(long)(K_LAUNCH_TOUCH_TIME * 1000));		
	}
	
	@Override
	public void informToDelegate(GIActorMenuButton pressedButton){
		// Stays true for rewind and for any button that is not one of the three, so in those cases
		// the buttons stay disabled.
		boolean willChange = true;
		if (pressedButton == prevSceneButton){
			willChange = delegate.prevScene(this);
		}else if (pressedButton == nextSceneButton){
			willChange = delegate.nextScene(this);
		}else if (pressedButton == rewindButton) {
			delegate.rewind(this);
		}
		//if willChange == false, reset buttons;
		if (!willChange) {
			if (prevSceneButton != null) {
				prevSceneButton.unselect();
				prevSceneButton.setActive(true);
			}
			if (nextSceneButton != null) {
				nextSceneButton.unselect();
				nextSceneButton.setActive(true);
			}
			if (rewindButton != null) {
				rewindButton.unselect();
				rewindButton.setActive(true);
			}
		}
	}

	//setters and getters
	public void setHidePrevSceneButton(Boolean hide) {
		// Acts only when the value changes, so repeating the same value does not add a second
		// button. Java chooses this overload only for a Boolean argument; a primitive boolean
		// calls the plain setter below, which changes the flag alone.
		if (hide.booleanValue() != hidePrevSceneButton) {
			hidePrevSceneButton = hide;
			prevSceneButton = setButtonHidden(hide, GINavigableScene.K_PREV_PAGE_ACTOR_NAME);
		}
	}
	
	public void setHideNextSceneButton(Boolean hide) {
		if (hide.booleanValue() != hideNextSceneButton) {
			hideNextSceneButton = hide;
			nextSceneButton = setButtonHidden(hide, GINavigableScene.K_NEXT_PAGE_ACTOR_NAME);
		}
	}
	
	public void setHideRewindEbookButton(Boolean hide) {
		if (hide.booleanValue() != hideRewindEbookButton) {
			hideRewindEbookButton = hide;
			rewindButton = setButtonHidden(hide, GINavigableScene.K_REWIND_ACTOR_NAME);
		}
	}
	
	public static void setPrevButtonImage(String imageName) {
		prevButtonImage = imageName;
	}

	public static void setNextButtonImage(String imageName) {
		nextButtonImage = imageName;
	}

	public static void setRewindButtonImage(String imageName) {
		rewindButtonImage = imageName;
	}

	/**
	 * Looks the button up by child name, so it returns null while the button is hidden.
	 */
	public GIActor prevSceneButton(){
		return childByName(K_PREV_PAGE_ACTOR_NAME);
	}
	
	public GIActor nextSceneButton(){
		return childByName(K_NEXT_PAGE_ACTOR_NAME);
	}
	
	public GIActor rewindEbookButton(){
		return childByName(K_REWIND_ACTOR_NAME);
	}
	
	//clears the button images set through the static setters
	public static void end(){
		nextButtonImage = null;
		prevButtonImage = null;
		rewindButtonImage = null;
	}

	public boolean isHidePrevSceneButton() {
		return hidePrevSceneButton;
	}

	public void setHidePrevSceneButton(boolean hidePrevSceneButton) {
		this.hidePrevSceneButton = hidePrevSceneButton;
	}

	public boolean isHideNextSceneButton() {
		return hideNextSceneButton;
	}

	public void setHideNextSceneButton(boolean hideNextSceneButton) {
		this.hideNextSceneButton = hideNextSceneButton;
	}

	public boolean isHideRewindEbookButton() {
		return hideRewindEbookButton;
	}

	public void setHideRewindEbookButton(boolean hideRewindEbookButton) {
		this.hideRewindEbookButton = hideRewindEbookButton;
	}

	public IGINavigableSceneDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(IGINavigableSceneDelegate delegate) {
		this.delegate = delegate;
	}
	
	
}
