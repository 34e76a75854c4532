/*
 * Holds engine-wide tunables and version checks as public static fields, all of them assignable at
 * runtime. The version helpers compare ebookEngineVersion with 1.0. Behaviour for books made for
 * older engines therefore depends on whatever version was last stored there.
 */
package com.gi.touchybooksmotor.globals;

public class GITBMacros {

	public static float GITB_ENGINE_VERSION = 1.4f;

	/**
	 * Starts at 0, so until a loaded ebook sets it, each of the three version checks returns true.
	 */
	public static float ebookEngineVersion = 0; //Engine version for the loaded ebook
	public static int GITB_MAX_PAGES_FOR_SAMPLES = 4;

	public static String GITB_BUY_FULL_VERSION_SCENE_NAME = "s01_buy_demo";
	public static String GITB_BUY_FULL_VERSION_SCENE_FILE = "buy_demo_scene.plist";
	public static boolean debugMode = false;
	public static boolean showEbookDescriptionOnExit = false;
	
	public static Boolean GITB_INTERACTION_BOXES_V1_0() {
		// Returns a boxed Boolean, while the two later version checks return a primitive boolean.
		return (ebookEngineVersion <= 1.0)? true: false; 
	}

	public static void GITB_RELEASE_SAFELY(Object o) {
	}

	public static String[] GITB_SUPPORTED_IMAGE_EXTENSIONS = new String[]{"png","bmp","tiff","jpg","jpeg","pvr","gif"};

	public static int GITB_TEXTURE_PIXEL_FORMAT_RGBA8888 = 1;
	
	public static int GITB_TEXTURE_PIXEL_FORMAT_RGBA4444 = 4;
	
	public static boolean GITB_ADD_ACTORS_ORDERED_BY_NAME() {
		return ebookEngineVersion <= 1.0;
	}
	
	public static boolean GITB_DISPATCH_TOUCH_BY_ACTOR_NAME() {
		return ebookEngineVersion <= 1.0;
	}
	
	public static int GITB_DEFAULT_SPRITESHEET_CAPACITY = 30;
	public static Float GITB_DEFAULT_SCENSE_TRANSITION_TIME = 0.5f;
	public static int GITB_ACTOR_DEFAULT_INTERACTION_GROUP = 1; 

	public static float GITB_MAX_DRAG_DURATION = 0.01f;	  // 0.01
	public static float GITB_MAX_TAP_DURATION = 0.5f;	  // 0.5
	public static float GITB_TAP_ALLOWED_X_DISPLACEMENT = 8.0f;	  // 8.0
	public static float GITB_TAP_ALLOWED_Y_DISPLACEMENT = 8.0f;	  // 8.0
	
	public static String GITB_FX_PREFIX = "fx_";	  
	public static String GITB_VOICE_PREFIX = "voice_";	  
	public static String GITB_MUSIC_PREFIX = "music_";
	
	public static int GITB_DEFAULT_SOUND_FADE_INTERVAL = 1;
	
	public static String GITB_READ_IT_FOR_ME = "read_it_for_me";  
	public static String GITB_READ_IT_MYSELF = "read_it_myself";
	
	public static String GITB_TXTMNG_DEF_TRANSITION = "CCFadeTransition";
	/**
	 * Kept as a String, unlike the Float default scene transition time above.
	 */
	public static String GITB_TXTMNG_DEF_TRANSITION_TIME = "0.2";
	
	// following is a list of actions which has predefined code
	public static String[] GITB_PREDEFINED_ACTIONS = new String[]{"enter", "touch", "dragBegin", "dragging", "drop", "shakeStart", "shakeEnd", "onManageIn", "onManageOut"};
	public static String GITB_DEFAULT_STATE = "default";
	
	
	/**
	 * Linear scan that ignores case, so "Touch" matches "touch". A null argument throws
	 * NullPointerException at the first compare.
	 */
	public static boolean GITB_IS_PREDEFINED_ACTION(String actionTodo) {
				
		boolean existAction = false;
		for (String action: GITB_PREDEFINED_ACTIONS) {
			if(actionTodo.equalsIgnoreCase(action)){
				existAction = true;
				break;
			}
		}
		
		return existAction;
	}
	
}
