/*
 * Builds a scene from a string-keyed data map. A missing scene type, or "CCScene" in any letter
 * case, becomes a navigable scene wrapped around the node the node factory makes for type 0, with
 * its previous, next and rewind button flags set. Any other type yields null and none of the later
 * steps run. The scene then takes optional settings from the map in a fixed order: loading actions
 * on demand, the background music path, the fade interval and, only while debug mode is on, a
 * full-screen text actor that shows the scene's comment.
 */
package com.gi.touchybooksmotor.factories;

import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.actors.GINavigableScene;
import com.gi.touchybooksmotor.actors.GIScene;
import com.gi.touchybooksmotor.globals.ConstantAndroid;
import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.cc2d.GIDirector;
import com.gi.touchybooksmotor.nodes.GINodeWrapper;

import java.util.HashMap;

import org.cocos2d.types.CGSize;

public class GISceneFactory implements IGISceneFactory {
	
	private static GISceneFactory sharedGISceneFactory;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards, until end()
	 * clears it.
	 */
	public static GISceneFactory sharedGISceneFactory() {
		if (sharedGISceneFactory == null) {
			sharedGISceneFactory = new GISceneFactory();
		}
		return sharedGISceneFactory;
	}
	
	@Override
	public GIScene sceneWithName(String name, HashMap<String, Object> sceneData) {
		GIEbookModelLocator modelLocator = GIEbookModelLocator.sharedGIEbookModelLocator();
		GINodeFactory nodeFactory = GINodeFactory.sharedGINodeFactory();
		
		// Stays null for any other sceneType, and null is then returned without the later steps.
		GIScene scene = null;
		
		// The value must be a String; any other type fails this cast.
		String type = (String)sceneData.get(ConstantAndroid.SCENE_TYPE);

		assert sceneData != null : "Scene data not found";

		
		//
		// 1. Create the scene (only CCScene by now)
		//
		if ( (type == null) || (type.equalsIgnoreCase(ConstantAndroid.CCSCENE)) ) {
			// node type 0 is the scene node
			GINodeWrapper sceneNode = nodeFactory.nodeWithType(0, sceneData);
			GINavigableScene navScene =  new GINavigableScene(name, sceneNode); 
			scene = navScene; 
			Object hidePrevSceneButtonObject = sceneData.get(ConstantAndroid.HIDE_PREV_SCENE_BUTTON);
			Object hideNextSceneButtonObject = sceneData.get(ConstantAndroid.HIDE_NEXT_SCENE_BUTTON);
			Object hideRewindSceneButtonObject = sceneData.get(ConstantAndroid.HIDE_REWIND_BUTTON);
			// An absent key leaves its flag false. A present value must be a Boolean object, or
			// the cast below throws ClassCastException.
			Boolean hidePrevSceneButton =false;
			Boolean hideNextSceneButton = false;
			Boolean hideRewindEbookButton =false;
			if(hidePrevSceneButtonObject!=null){
				hidePrevSceneButton = (Boolean)hidePrevSceneButtonObject;
			}
			if(hideNextSceneButtonObject!=null){
				hideNextSceneButton = (Boolean)hideNextSceneButtonObject;
			}
			if(hideRewindSceneButtonObject!=null){
				hideRewindEbookButton = (Boolean)hideRewindSceneButtonObject;
			}
			navScene.setHidePrevSceneButton(hidePrevSceneButton);
			navScene.setHideNextSceneButton(hideNextSceneButton);
			navScene.setHideRewindEbookButton(hideRewindEbookButton);
		}
		if (scene == null) {
			return scene;
		}
		
		//
		// 1.5 Define or not loading actions on demand
		//
		if(sceneData.get(ConstantAndroid.LOAD_ACTIONS_ON_DEMAND)!= null){
			String value=(String)sceneData.get(ConstantAndroid.LOAD_ACTIONS_ON_DEMAND);
			// Boolean.valueOf(String) is true only for "true" in any case, so "yes" or "1" gives
			// false.
			scene.setLoadActionsOnDemand(Boolean.valueOf(value));
		}
		
		
		//
		// 2. Set the background music
		//
		if (sceneData.get(ConstantAndroid.BG_MUSIC)!= null) {
			String value=(String)sceneData.get(ConstantAndroid.BG_MUSIC);
			// completeFile adds ".mp3" only when the name has no dot, so "theme" becomes
			// "theme.mp3". pathForResource then puts the bundle or external storage prefix in
			// front.
			scene.setBgMusicFilePath(modelLocator.pathForResource(modelLocator.completeFile(value, "mp3")));
		}
		
		//
		// 3. Set the background music fade interval 
		//
		if (sceneData.get(ConstantAndroid.BG_MUSIC_FADE_DURATION)!= null) {
			String value=(String)sceneData.get(ConstantAndroid.BG_MUSIC_FADE_DURATION);
			double doubleNumber = Double.valueOf(value);
			// The int cast drops the fraction, so "1.9" sets 1. Text that is not a number throws
			// NumberFormatException at Double.valueOf.
			scene.setBgMusicFadeInterval((int)doubleNumber);
		}
		
		
		//
		// 4. Only for debug purposes, show the comment of the scene in debug mode
		//
		if (sceneData.get(ConstantAndroid.COMMENT)!= null) {
			String value=(String)sceneData.get(ConstantAndroid.COMMENT);
			if ((GITBMacros.debugMode)) {
				CGSize screenSize = GIDirector.sharedGIDirector().screenSize();
				//
				// Build the user defined properties dictionary
				//
	
				HashMap<String, Object> actorData = new HashMap<String, Object>();
				actorData.put(ConstantAndroid.ACTOR_TYPE, ConstantAndroid.CCTEXT); 
				actorData.put(ConstantAndroid.FONT_NAME, "Arial.ttf");
				actorData.put(ConstantAndroid.FONT_SIZE, "25");
				actorData.put( ConstantAndroid.PARAGRAPHS,  new String[] {value}); 
				actorData.put(ConstantAndroid.AUTOMATIC_POSITION, false);
				actorData.put(ConstantAndroid.ANCHOR_POINT, "0,0"); 
				// The text field spans the whole screen, and the position is half of each screen
				// dimension. Both are written as comma-separated "x,y" strings.
				actorData.put(ConstantAndroid.FIELD_SIZE, screenSize.getWidth()+","+screenSize.getHeight()); 
				actorData.put(ConstantAndroid.POSITION, screenSize.getWidth()/2+","+ screenSize.getHeight()/2);
				
				if (sceneData.get(ConstantAndroid.COMMENT_COLOR)!=null) {
					String stringColor=(String)sceneData.get(ConstantAndroid.COMMENT_COLOR);
					actorData.put(ConstantAndroid.COLOR, stringColor);	
				}else {
					actorData.put(ConstantAndroid.COLOR, "0,0,0");
				}
 
				GIActor commentActor = GIActorFactory.sharedGIActorFactory().actorWithName("comment", actorData);
				// An Integer.MAX_VALUE z-order puts the comment above every child added with a
				// lower z-order.
				scene.addChild(commentActor, Integer.MAX_VALUE);
			}
		}
		
		
		return scene;
	}
	
	/**
	 * Drops the shared instance, so a later sharedGISceneFactory() call creates a new one.
	 */
	public static void end() {
		sharedGISceneFactory = null;
	}
		
}
