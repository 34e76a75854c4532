package com.gi.touchybooksmotor.managers;

import android.content.res.Configuration;
import android.util.Log;

import com.gi.touchybooksmotor.actors.GINavigableScene;
import com.gi.touchybooksmotor.actors.GIScene;
import com.gi.touchybooksmotor.actors.delegate.IGINavigableSceneDelegate;
import com.gi.touchybooksmotor.globals.ConstantAndroid;
import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.loaders.GISceneLoader;
import com.gi.touchybooksmotor.managers.cc2d.GIDirector;
import com.gi.touchybooksmotor.managers.delegate.IGIPageChangeDelegate;
import com.gi.touchybooksmotor.managers.delegate.IGISceneManagerDelegate;
import com.gi.touchybooksmotor.views.GIEbookWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Global manager for the ebook. It is responsible for the management of scenes, navigation between the
 * pages. <br>
 * It is also referenced by other classes and thus is a 'globally accessible' class.
 */
public class GISceneManager implements IGISceneManager, IGINavigableSceneDelegate {
	
	private static GISceneManager sceneManager = null;
	
	/**
	 * Reference to the window that encapsulates the graphic player.
	 */
	private GIEbookWindow ebookWindow;
	
	/**
	 * Name of the first displayed scene.
	 */
	private String startScene;
	
	/**
	 * Path to resources.
	 */
	private String resourcePath;
	
	/**
	 * Indicates if the TouchyBooks instance is running a 'sample' ebook.
	 */
	private Boolean isRunningASample;
	
	/**
	 * List of scenes. As the name says.
	 */
	private List<String> scenesNames = null;
	
	/**
	 * Dictionary used to map scenes names to scenes.
	 */
	private HashMap<String, Object> scenes;
	
	/**
	 * Orientation of the device.
	 */
	private Configuration deviceOrientation = new Configuration();
	
	/**
	 * Scene currently running.
	 */
	private GIScene currentScene;
	
	/**
	 * Indicates if the user is allowed to play with the orientation of the device.
	 */
	private Boolean allowOrientationChange;
	
	/**
	 * Objects to be notified when page changes.
	 */
	private List<IGIPageChangeDelegate> pageChangeDelegates;
	
	/**
	 * Delegate object. Object the notify on particular events.
	 */
	private IGISceneManagerDelegate delegate;
	
	/**
	 * Shared instance.
	 */
	public static GISceneManager sharedGISceneManager() {
		if( sceneManager == null ) {
			sceneManager = new GISceneManager();
		}
		
		return sceneManager;
	}
	
	/**
	 * Primary constructor.
	 */
	public GISceneManager() {
		startScene = null;
		resourcePath = GIEbookModelLocator.sharedGIEbookModelLocator().getResourcePath();
		isRunningASample = false;
		deviceOrientation.orientation = Configuration.ORIENTATION_LANDSCAPE;
		pageChangeDelegates = new ArrayList<IGIPageChangeDelegate>();
	}
	
	public void runInWindow(GIEbookWindow inWindow, HashMap<String, Object> managerData) {
		
		this.ebookWindow = inWindow;
		
		// allowOrientationChange stays null when the window does not listen to orientation
		// changes.
		if (ebookWindow.isListenToOrientationChanges()) {
			this.allowOrientationChange = false;
		}
		
		// This must come before the default start scene, because it fills scenesNames and may set
		// startScene. An empty "scenes" map makes get(0) throw.
		initializeFromData(managerData);
		// If no start scene specified, use first from dictionary
		if (startScene == null) {
			startScene = scenesNames.get(0);
		}
		gotoScene(startScene);
	}
	
	public void setOrientation(Configuration interfaceOrientation) {
		
		deviceOrientation = interfaceOrientation;
		
		GIDirector.sharedGIDirector().setDeviceOrientation(deviceOrientation);
	}

	public void exit(Object sender) {
		
		// Notify our daddy (helper)
		if (delegate instanceof IGISceneManagerDelegate) {
			// The instanceof test also skips a null delegate.
			delegate.ebookExit();
		}
		
	}
	
	public Boolean nextScene() {
		
		// First, notify all our leechers
		boolean isPageChangeLocked = false;
		// "|=" does not short-circuit, so every delegate is asked even after one has locked the
		// change.
		for(IGIPageChangeDelegate delegate : pageChangeDelegates) {
			isPageChangeLocked |= !delegate.shouldChangeToNextPage();
		}
		// They locked the page change
		if (isPageChangeLocked) {
			Log.w(GISceneManager.class.getSimpleName(), "Next page change locked"); 
		}
		// Free to go
		else {
			
			Integer nextSceneNumber = 0;
			if (currentScene != null) {
				Integer currentSceneNumber = this.scenesNames.indexOf(currentScene.getName());
				// On the last scene the index stays 0, so next wraps to the first scene. A current
				// scene missing from the list gives -1, which also leads to 0.
				if (currentSceneNumber < this.scenesNames.size() - 1) {
					nextSceneNumber = currentSceneNumber + 1;
				}
			}
			
			// Naive implementation
			String nextSceneName = this.scenesNames.get(nextSceneNumber);
			gotoScene(nextSceneName);
		}
		
		return (!isPageChangeLocked);
	}

	public Boolean prevScene() {
		
		// First, notify all our leechers
		boolean isPageChangeLocked = false;
		for(IGIPageChangeDelegate delegate : pageChangeDelegates) {
			isPageChangeLocked |= !delegate.shouldChangeToPrevPage();
		}
		// They locked the page change
		if (isPageChangeLocked) {
			Log.w(GISceneManager.class.getSimpleName(), "Prev page change locked"); 
		}
		// Free to go
		else {
		
			// With no current scene, this goes to the first scene.
			Integer nextSceneNumber = 0;
			if (currentScene != null) {
				Integer currentSceneNumber = this.scenesNames.indexOf(currentScene.getName());
				nextSceneNumber = currentSceneNumber - 1;
			}
			// On the first scene, or when the current scene is not listed, the index is negative
			// and this returns false without moving.
			if (nextSceneNumber < 0) return isPageChangeLocked;
		
			// Naive implementation
			String nextSceneName = this.scenesNames.get(nextSceneNumber);
			gotoScene(nextSceneName);
		}
		
		return (!isPageChangeLocked);
	}
	
	public void rewind() {
		
		String firstSceneName = this.scenesNames.get(0);
		gotoScene(firstSceneName);
	}
	
	/**
	 * @return the current scene index.
	 */
	public Integer currentSceneIndex() {
		// Throws NullPointerException before any scene has run, and returns -1 when the current
		// name is not listed.
		return this.scenesNames.indexOf(this.currentScene.getName());
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.gi.touchybooksmotor.managers.IGISceneManager#reloadCurrentScene()
	 */
	public void reloadCurrentScene() {
		this.gotoScene(this.currentScene.getName());
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.gi.touchybooksmotor.managers.IGISceneManager#goToSceneAtIndex(java.lang.Integer)
	 */
	public void goToSceneAtIndex(Integer sceneNumber) {
		
		// Out-of-range indexes are ignored silently.
		if (sceneNumber>=0 && sceneNumber<this.scenesNames.size()) {
			
			String sceneName = this.scenesNames.get(sceneNumber);
			this.gotoScene(sceneName);
		}
	}

	public void gotoScene(String inSceneName) {
		
		// Remove previous scene
		Boolean isFirstScene = true;
		Boolean isNextScene = false;
		Boolean isSameScene = false;
		if (currentScene != null) {
			
			isFirstScene = false;
			
			// Check if next or previous scene
			isNextScene = inSceneName.compareTo(currentScene.getName()) > 0;
			isSameScene = inSceneName.equals(currentScene.getName());
			
			// The old scene is prepared for exit before the new one is loaded.
			currentScene.prepareForExit();
		}
		
		// TODO: Check if it works on slow Android phone
		
		// Load new scene
		GISceneLoader sceneLoader = GISceneLoader.sharedGISceneLoader();
		GINavigableScene newScene = (GINavigableScene)sceneLoader.sceneNamed(inSceneName);
		newScene.setDelegate(this);
		sceneLoader.loadScene(newScene);
		currentScene = newScene;
		
		// Could be the first scene
		if (!isFirstScene) {

			// The first scene is only loaded here, never passed to replaceScene. Reloading the
			// same scene passes false instead of true.
			GIDirector.sharedGIDirector().replaceScene(newScene, (isSameScene) ? false : true, isNextScene);
		}
	}

	public void addPageChangeDelegate(IGIPageChangeDelegate delegate) {
		// List.indexOf uses equals, so a delegate is added at most once.
		if (pageChangeDelegates.indexOf(delegate) == -1) {
			pageChangeDelegates.add(delegate);
		}
	}
	
	public void removePageChangeDelegate(IGIPageChangeDelegate delegate) {
		pageChangeDelegates.remove(delegate);
	}
	
	public boolean nextScene(GINavigableScene currentScene) {
		// These overloads are the navigable scene delegate callbacks. They ignore the scene
		// argument and act on the manager's own current scene.
		return nextScene();
	}

	public boolean prevScene(GINavigableScene currentScene) {
		return prevScene();
	}
	
	public void rewind(GINavigableScene currentScene) {
		rewind();
	}
	
	/**
	 * De-initialize everything in the scene manager.
	 */
	public static void end() {

		if (sceneManager != null) {

			if (sceneManager.scenes != null) {
				// This map is the one taken from the data dictionary, not a copy, so clearing it
				// also empties the caller's map.
				sceneManager.scenes.clear();
			}
			
			if (sceneManager.scenesNames != null) {
				sceneManager.scenesNames.clear();
			}
			
			if (sceneManager.currentScene != null) {
				sceneManager.currentScene.removeAllChildren();
				sceneManager.currentScene = null;
			}
			
		}
	
		sceneManager = null;
	}

	
	/**
	 * Automatically generated getters/setters.
	 */
	
	public GIEbookWindow getEbookWindow() {
		return ebookWindow;
	}

	public void setEbookWindow(GIEbookWindow ebookWindow) {
		this.ebookWindow = ebookWindow;
	}

	public String getStartScene() {
		return startScene;
	}

	public void setStartScene(String startScene) {
		this.startScene = startScene;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public Boolean getIsRunningASample() {
		return isRunningASample;
	}

	public void setIsRunningASample(Boolean isRunningASample) {
		this.isRunningASample = isRunningASample;
	}

	public List<String> getScenesNames() {
		return scenesNames;
	}

	public void setScenesNames(List<String> scenes) {
		this.scenesNames = scenes;
	}

	public HashMap<String, Object> getScenes() {
		return scenes;
	}

	public void setScenes(HashMap<String, Object> scenes) {
		this.scenes = scenes;
	}

	public Configuration getDeviceOrientation() {
		return deviceOrientation;
	}

	public void setDeviceOrientation(Configuration deviceOrientation) {
		this.deviceOrientation = deviceOrientation;
	}

	public GIScene getCurrentScene() {
		return currentScene;
	}

	public void setCurrentScene(GIScene currentScene) {
		this.currentScene = currentScene;
	}

	public Boolean getAllowOrientationChange() {
		return allowOrientationChange;
	}

	public void setAllowOrientationChange(Boolean allowOrientationChange) {
		this.allowOrientationChange = allowOrientationChange;
	}

	public List<IGIPageChangeDelegate> getPageChangeDelegates() {
		return pageChangeDelegates;
	}

	public void setPageChangeDelegates(List<IGIPageChangeDelegate> pageChangeDelegate) {
		this.pageChangeDelegates = pageChangeDelegate;
	}

	public static GISceneManager getSceneManager() {
		return sceneManager;
	}

	public static void setSceneManager(GISceneManager sceneManager) {
		GISceneManager.sceneManager = sceneManager;
	}

	// End getters / setters auto generated
	
	/**
	 * Performs post initialization.
	 */
	public void initializeFromData( HashMap<String, Object> _dico ) {
		
		// Sound managment
		String bgMusic = (String)_dico.get("bgMusic");
		if( bgMusic != null ) {
			GISoundManager.sharedSoundManager().playBGMusic( (GIEbookModelLocator.sharedGIEbookModelLocator().pathForResource(bgMusic)) );
		}
		// Get any specific texture pixel format set for this ebook
		String pixelFormat = (String)_dico.get(ConstantAndroid.DEFAULT_TEXTURE_PIXEL_FORMAT);
		if (pixelFormat != null) {
			GIDirector.sharedGIDirector().setDefaultTexturePixelFormat(pixelFormat);
		}
		
		// Get the image used for the prev scene button image
		String prevPageImage = (String)_dico.get("prevPageImage");
		if( prevPageImage != null ) {
			GINavigableScene.setPrevButtonImage(prevPageImage);
		}
		
		// Get the image used for the next scene button image
		String nextPageImage = (String)_dico.get("nextPageImage");
		if( nextPageImage != null ) {
			GINavigableScene.setNextButtonImage(nextPageImage);
		}
		
		// Get the image used for the rewind button image
		String rewindImage = (String)_dico.get("rewindImage");
		if( rewindImage != null ) {
			GINavigableScene.setRewindButtonImage(rewindImage);
		}
		
		// Get the transition time
		String transitionTime = (String)_dico.get("transitionTime");
		if( transitionTime != null ) {
			// A value that is not numeric throws NumberFormatException.
			GIDirector.sharedGIDirector().setSceneTransitionTime( Float.parseFloat(transitionTime) );
		}
		
		// Transition
		String transition = (String)_dico.get("transition");
		if( (String)_dico.get("transition") != null ) {
			GIDirector.sharedGIDirector().setSceneTransition(transition);
		}
		else { // Set to default: a simple fading
			GIDirector.sharedGIDirector().setSceneTransition("CCFadeTransition");
		}
		
		// Get the start scene
		String startSceneName = (String)_dico.get("startScene");
		if( startSceneName != null ) {
			startScene = startSceneName;
		}
		
		// Enable debug mode
		Boolean debugMode = (Boolean)_dico.get("debugMode");
		if( debugMode != null ) {
			GITBMacros.debugMode = debugMode;
		}
		else { // Set to default: NO
			// The flag is reset to false on each load when the key is absent.
			GITBMacros.debugMode = false;
		}
		
		// Retrieve the 'dictionary' indicating linkage between scenes names and actual scene objects
		scenes = (HashMap<String, Object>)_dico.get("scenes");
		// Cache sorted keys once for all
		TreeSet<String> sortedScenesNames = new TreeSet<String>(this.scenes.keySet());
		
		// If we are displaying a sample
		if (isRunningASample) {
			
			Log.w(GISceneManager.class.getSimpleName(), "Running a SAMPLE");
			// Truncate the scenes names to the maximum number of pages of a sample
			Integer len = Math.min(GITBMacros.GITB_MAX_PAGES_FOR_SAMPLES, sortedScenesNames.size());
			scenesNames = new ArrayList<String>(sortedScenesNames);
			// subList returns a view backed by the new list, and the add below goes through that
			// view into it. With more scenes than the maximum, the list holds the first
			// GITB_MAX_PAGES_FOR_SAMPLES names plus the buy scene.
			scenesNames = scenesNames.subList(0, len);
			
			// Append a supplemental scene to enable buying the full version
			scenesNames.add(GITBMacros.GITB_BUY_FULL_VERSION_SCENE_NAME);
		}
		else {
			this.scenesNames = new ArrayList<String>(sortedScenesNames);
		}

	}

	public IGISceneManagerDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(IGISceneManagerDelegate delegate) {
		this.delegate = delegate;
	}
	
}// END class
