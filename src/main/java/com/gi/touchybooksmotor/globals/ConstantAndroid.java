/*
 * Holds the string keys and values read from scene, actor and action data maps, plus a few engine
 * settings such as the frame interval, screen sizes and splash timing. The scene factory reads its
 * scene keys from here (sceneType, the hide flags, bgMusic, bgMusicFadeDuration,
 * loadActionsOnDemand, comment, commentColor). It also uses the CCText keys to build the map for
 * its debug text actor. Several names share one value, so either name reaches the same map entry.
 */
package com.gi.touchybooksmotor.globals;

public class ConstantAndroid {

	/**
	 * The division is done in float and then widened to double, so the stored value is the float
	 * nearest 1/25, not exactly the double 0.04.
	 */
	public static final double ANIMATION_INTERVAL = 1.0f / 25.0f;
	
	// value application launch url
	public static final String APPLICATION_LAUNCH_URL = "applicationLaunchURL";
	// press exit action
	public static final String EXIT = "exit";
	/**
	 * TBMENU_BUTTON and TB_MENU_BUTTON hold the same string, so a key written with either name
	 * matches the same entry.
	 */
	public static final String TBMENU_BUTTON = "TBMenuButton";
	public static final String TB_MENU_BUTTON = "TBMenuButton";
	// show the dial of the ebook description
	public static final String EXIT_AND_SHOW_EBOOK_DESCRIPTION = "exitAndShowEbookDescription";
	/**
	 * These extension names have no leading dot; completeFile and replaceExtension in
	 * GIEbookModelLocator add the dot themselves.
	 */
	public static final String TIFF = "tiff";
	public static final String STOP_ACTOR_ANIMATION = "stopActorAnimation";
	public static final String PNG = "png";
	public static final String PLIST = "plist";
	public static final boolean FPS_ENABLED = false;
	
	//key for initial animation plist and mp3
	public static final String NAME_PLIST_MAIN = "load.plist";
	public static final String NAME_PLIST_MP3 = "load.mp3";
	
	//size screen
	public static final int WIDTH_IPHONE = 480;
	/**
	 * Both size pairs are landscape, with width greater than height: 480 by 320 and 1024 by 768.
	 */
	public static final int WIDTH_IPAD = 1024;
	public static final int HEIGHT_IPAD = 768;
	public static final int HEIGHT_IPHONE = 320;
	public static final String SYSTEM_IPAD = "iPad";
	public static final String SYSTEM_IPHONE = "iPhone";
	
	
	//msg handler
	public static final int IMAGE_VIEW_SPLASH = 75;
	/**
	 * Message codes for a handler; the two values differ, so a switch on them can tell the
	 * messages apart.
	 */
	public static final int IMAGE_VIEW_BANDAS = 69;
	
	//show splash
	public static final long TIME_MIN_SHOW_SPLASH = 2000;	
	
	//action values
	public static final String ACTION_ON_ENTER = "enter";
	/**
	 * Each of these event names except dropEnd also appears in GITBMacros.GITB_PREDEFINED_ACTIONS,
	 * so GITB_IS_PREDEFINED_ACTION returns true for them, ignoring case.
	 */
	public static final String ACTION_ON_TOUCH = "touch";
	public static final String ACTION_ON_DRAG_BEGIN = "dragBegin";
	public static final String ACTION_ON_DRAGGING = "dragging";
	public static final String ACTION_ON_DROP = "drop";
	public static final String ACTION_ON_SHAKE_START = "shakeStart";
	public static final String ACTION_ON_SHAKE_END = "shakeEnd";
	/**
	 * "dropEnd" is not in GITB_PREDEFINED_ACTIONS, so GITB_IS_PREDEFINED_ACTION returns false for
	 * it. DROP_END further down holds the same value.
	 */
	public static final String ACTION_ON_DROP_END = "dropEnd";
	public static final String ACTION_ON_MANAGE_IN = "onManageIn";
	public static final String ACTION_ON_MANAGE_OUT = "onManageOut";
	
	//inputs
	public static final String INPUT_TAP = "Tap";
	public static final String INPUT_SHAKE_BEGIN = "ShakeBegin";
	public static final String INPUT_SHAKE_END = "ShakeEnd";
	public static final String INPUT_DROP = "Drop";
	public static final String INPUT_DRAGGING = "Dragging";
	
	
	// Indicates that by default the TouchyBooks Motor will next time deltaTime will be zero
	public static final boolean NEXT_DELTA_TIME_ZERO = true;
	
	/**
	 * These are typed Object rather than String. They work as map keys but need a cast anywhere a
	 * String is required.
	 */
	public static final Object DEFAULT_TEXTURE_PIXEL_FORMAT = "defaultTexturePixelFormat";
	public static final Object ZMAX = "zMax";
	
	public static final String EXTENSION_ON = "_on";
	
	public static final String FONT_ALIGNMENT = "fontAlignment";
	
	public static final String RIGHT = "right";
	public static final String CENTER = "center";

	
	
	public static final String INPUT_UNKNOW = "Unknow";
	/**
	 * Same value as EXIT, so equals() cannot tell the two apart.
	 */
	public static final String PARAM_EXIT = "exit";
	public static final String PARAM_EXIT_AND_SHOW_DESCRIPTION = "exit_and_show_description";
	

	/* ----------------------------------------------------- Touchy Books values ---------------------------------------------------------- */
	// Touchy Books ebook properties
	public static final String BG_MUSIC = "bgMusic";
	/**
	 * The scene factory reads bgMusic as a file name, adds ".mp3" when it has no dot, and resolves
	 * it through pathForResource. bgMusicFadeDuration must be a numeric String; it is parsed as a
	 * double and truncated to int, so "2.7" gives 2.
	 */
	public static final String BG_MUSIC_FADE_DURATION = "bgMusicFadeDuration";
	public static final String EBOOK_NAME = "eBookName";
	public static final String EBOOK_VERSION = "eBookVersion";
	public static final String MOTOR_VERSION = "motorVersion";
	public static final String RESOURCES_LOCATED_IN_BUNDLE = "resourcesLocatedInBundle";
	public static final String SCENES = "scenes";
	public static final String START_SCENE = "startScene";
	public static final String TEXTURE_PIXEL_FORMAT = "texturePixelFormat";
	public static final String SPRITE_SHEETS = "spriteSheets";
	public static final String DEBUG_MODE = "debugMode";
	public static final String HIDE_EXIT_BUTTON = "hideExitButton";
	public static final String EXIT_IMAGE = "exitImage";

	public static final String CAPACITY = "capacity";

	public static final String SCENE = "scene";

	public static final String BG_COLOR = "bgColor";

	// Touchy Books NScene properties
	public static final String COORDINATE_SYSTEM = "coordinateSystem";

	/**
	 * The three hide flags must be stored as Boolean objects. An absent key leaves the flag false,
	 * and a String value fails the cast in the scene factory.
	 */
	public static final String HIDE_REWIND_BUTTON = "hideRewindButton";

	public static final String HIDE_PREV_SCENE_BUTTON = "hidePrevSceneButton";
	public static final String HIDE_NEXT_SCENE_BUTTON = "hideNextSceneButton";
	/**
	 * A missing sceneType, or "CCScene" in any letter case, produces a navigable scene. Any other
	 * value makes the scene factory return null.
	 */
	public static final String SCENE_TYPE = "sceneType";
	public static final String TRANSITION = "transition";
	/**
	 * Same transition name as GITBMacros.GITB_TXTMNG_DEF_TRANSITION.
	 */
	public static final String TRANSITION_BY_DEFAULT = "CCFadeTransition";
	public static final String TRANSITION_TIME = "transitionTime";
	public static final String NEXT_PAGE_IMAGE = "nextPageImage";
	public static final String PREV_PAGE_IMAGE = "prevPageImage";
	public static final String REWIND_IMAGE = "rewindImage";

	public static final String BOUNDINGBOX = "boundingBox";

	public static final String DURATION = "duration";

	public static final String ANCHOR = "anchor";

	// user defined properties
	public static final String MANAGED_TEXTS = "managedTexts";
	public static final String INTERACTION_GROUP = "interactionGroup";
	public static final String DRAGGABLE = "draggable";
	public static final String TOUCHABLE = "touchable";
	/**
	 * Read as a String through Boolean.valueOf, so only "true" in any case turns it on; any other
	 * text gives false.
	 */
	public static final String LOAD_ACTIONS_ON_DEMAND = "loadActionsOnDemand";

	// Touchy Books NCCActor properties
	public static final String NAME = "name";
	public static final String IMAGE = "image";
	public static final String SELECTED_IMAGE = "selectedImage";
	public static final String SPRITESHEET = "spriteSheet";

	/**
	 * Same value as SPRITESHEET, so both names match one entry.
	 */
	public static final String SPRITE_SHEET = "spriteSheet";
	public static final String SPRITES = "sprites";
	public static final String ANIMATIONS = "animations";
	/**
	 * The scene factory writes position, fieldSize and anchorPoint as comma-separated "x,y"
	 * strings. It writes color as three comma-separated numbers, with "0,0,0" as its default.
	 */
	public static final String POSITION = "position";
	public static final String SCALE = "scale";
    public static final String ROTATION = "rotation";
    public static final String COLOR = "color";
    public static final String OPACITY = "opacity";
	public static final String ZINDEX = "zIndex";
	/**
	 * Holds a type name such as CCText, which the scene factory sets for its debug comment actor.
	 */
	public static final String ACTOR_TYPE = "actorType";
	public static final String ACTOR = "actor";
	public static final String ACTIVE = "active";
	public static final String TYPE = "type";

	public static final String PARTICLE_CHANGE = "particleChange"; 
	// value particle stop
	public static final String PARTICLE_STOP = "particleStop"; 
	// value particle start
	public static final String PARTICLE_START = "particleStart";


	// Touchy Books NCCText properties
	public static final String FONT_NAME = "fontName";
	/**
	 * The scene factory stores the font size as the String "25" rather than a number, and
	 * paragraphs as a String array.
	 */
	public static final String FONT_SIZE = "fontSize";
	public static final String PARAGRAPHS = "paragraphs";
	/**
	 * Stored as a Boolean (false) in the debug comment actor's map.
	 */
	public static final String AUTOMATIC_POSITION = "automaticPosition";

	public static final String ANCHOR_POINT = "anchorPoint";

	// value sound
	public static final String SOUND = "sound";

	public static final String FIELD_SIZE = "fieldSize";
	
	// comment for the scene
	public static final String COMMENT = "comment";
	
	// color for the comment
	public static final String COMMENT_COLOR = "commentColor";

	// scene, actor and action types
	public static final String CCSCENE = "CCScene";
	public static final String CCACTOR = "CCActor";
	public static final String CCTEXT = "CCText";
	public static final String CCSPRITE_SHEET = "CCSpriteSheet";
	/**
	 * Same value as CCSPRITE_SHEET.
	 */
	public static final String CC_SPRITE_SHEET = "CCSpriteSheet";
	public static final String CCPARTICLE = "CCParticle";
	public static final String CCANIMATE = "CCAnimate";
	public static final String CCANIMATE_ACTOR = "CCAnimateActor";
	public static final String CCAPPLICATION_LAUNCH_URL = "CCApplicationLaunchURL";
	public static final String CCBEZIER = "CCBezier";
	public static final String CCCHANGE_BGMUSIC = "CCChangeBGMusic";
	public static final String CCCHANGE_STATE = "CCChangeState";
	public static final String CCCHANGE_TEXTURE = "CCChangeTexture";
	public static final String CCCUSTOM_ACTION = "CCCustomAction";
	public static final String CCDELAY_TIME = "CCDelayTime";
	public static final String CCDROP_END = "CCDropEnd";
	public static final String CCEASE = "CCEase";
	public static final String CCEASE_ELASTIC = "CCEaseElastic";
	public static final String CCEASE_RATE_ACTION = "CCEaseRateAction";
	public static final String CCENABLE_ACTOR = "CCEnableActor";
	public static final String CCENABLE_BGMUSIC = "CCEnableBGMusic";
	public static final String CCFADE = "CCFade";
	public static final String CCGOTO_SCENE = "CCGotoScene";
	public static final String CCHIGH_LIGHT = "CCHighLight";
	public static final String CCMOVE = "CCMove";
	public static final String CCPARTICLE_CHANGE = "CCParticleChange";
	public static final String CCPARTICLE_START = "CCParticleStart";
	public static final String CCPARTICLE_STOP = "CCParticleStop";
	public static final String CCPROPERTY_ACTION = "CCPropertyAction";
	public static final String CCREAD_MODE_CHANGE = "CCReadModeChange";
	public static final String CCREPEAT = "CCRepeat";
	public static final String CCREPEAT_FOREVER = "CCRepeatForever";
	public static final String CCROTATE = "CCRotate";
	public static final String CCSCALE = "CCScale";
	public static final String CCSEQUENCE = "CCSequence";
	public static final String CCSTOP_ANIMATION = "CCStopAnimation";
	public static final String CCVIBRATE = "CCVibrate";
	public static final String CCZINDEX_CHANGE = "CCZIndexChange";

	// G-Protocol constants
	public static final String ZINDEX_CHANGE = "zIndexChange";
	// value drop end event
	public static final String DROP_END = "dropEnd";
	//value action
	public static final String ACTION = "action";
	/**
	 * Same value as ACTION_ON_TOUCH.
	 */
	public static final String TOUCH = "touch";
	public static final String CHANGE_SCENE = "changeScene";
	// value change state
	public static final String CHANGE_STATE = "changeState";
	// value change bg music
	public static final String CHANGE_BG_MUSIC = "changeBGMusic"; 
	public static final String ENABLE_BG_MUSIC = "enableBGMusic";
	// value change texture
	public static final String CHANGE_TEXTURE = "changeTexture";
	// value animation actor
	public static final String ANIMATE_ACTOR = "animateActor"; 
	// value enable actor
	public static final String ENABLE_ACTOR = "enableActor";
	//vibrate
	public static final String VIBRATE = "vibrate";
	//hight light
	public static final String HIGH_LIGHT = "highlight";

	// value play sound
	public static final String PLAY_SOUND = "playSound"; 
	// value read_mode_change
	public static final String READ_MODE_CHANGE = "readModeChange"; 

	public static final String PARAMETERS = "parameters";
	public static final String PARAMETER = "parameter";

}
