/*
 * Builds the drawable content of an actor from its data dictionary. A type constant selects which
 * cocos2d node is created, a scene layer, sprite sheet, sprite, particle system or text label, and
 * image files come either from the app assets or from an external path depending on
 * GIEbookWindow.isInAsset(). The node is then wrapped in a GINodeWrapper, or in a
 * GIParticleNodeWrapper for particles, and shared properties such as position, anchor, scale,
 * opacity, rotation, interaction box and color are parsed from comma-separated strings. A single
 * shared instance is created lazily and cleared by end.
 */
package com.gi.touchybooksmotor.factories;

import android.util.Log;

import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.GICoordinateScaler;
import com.gi.touchybooksmotor.managers.cc2d.GIDirector;
import com.gi.touchybooksmotor.nodes.GINodeWrapper;
import com.gi.touchybooksmotor.nodes.GIParticleNodeWrapper;
import com.gi.touchybooksmotor.nodes.cc2d.GISceneNode;
import com.gi.touchybooksmotor.nodes.cc2d.GISprite;
import com.gi.touchybooksmotor.nodes.cc2d.GISpriteSheet;
import com.gi.touchybooksmotor.nodes.cc2d.GITextNode;
import com.gi.touchybooksmotor.nodes.cc2d.GIcc2dParticleNode;
import com.gi.touchybooksmotor.views.GIEbookWindow;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

/**
 * Factory that builds nodes for actors given the data definition.
 * Node = Is the content of an actor: ie: "a Sprite"
 */
public class GINodeFactory implements IGINodeFactory {

	// ============================================================================
	// Constants.
	// ============================================================================
	
	public static final int CONTENT_NODE_SCENE = 0;
	/**
	 * These values are passed as the type argument of nodeWithType, one per switch case; any other
	 * value creates no node, so an error is logged and null is returned.
	 */
	public static final int CONTENT_NODE_SPRITE_SHEET = 1;
	public static final int CONTENT_NODE_SPRITE = 2;
	public static final int CONTENT_NODE_PARTICLE = 3;
	public static final int CONTENT_NODE_TEXT = 4;

	// ============================================================================
	// Shared Instance.
	// ============================================================================
	
	private static GINodeFactory sharedGINodeFactory;

	/**
	 * Returns the shared instance of the class
	 * @return <code>GINodeFactory</code> The shared instance of the class
	 */
	public static GINodeFactory sharedGINodeFactory()
	{
		if(sharedGINodeFactory == null)
			sharedGINodeFactory = new GINodeFactory();
		
		return sharedGINodeFactory;
	}
	
	// ============================================================================
	// Public Instance Methods.
	// ============================================================================
	
	/**
	 * Creates a node given the data definition obtained from the plist
	 * @param type The type of the node created <code>(0-4)</code>
	 * @param nodeData The data of the node expected 
	 * @return <code>GINodeWrapper</code> The node created
	 */
	@Override
	public GINodeWrapper nodeWithType(int type, HashMap<String, Object> nodeData) {

		GINodeWrapper contentNode = null;
		// Only the particle case replaces this default. The class is instantiated by reflection,
		// so it needs a public no-argument constructor.
		Class<?> classOfNode = GINodeWrapper.class;
		CCNode cc2dNode=null;
		// Set only in the sprite case; every other node type gets a null sprite sheet name on its
		// wrapper.
		String spriteSheetName = null;
		
		
		
		GIEbookModelLocator		modelLocator	= GIEbookModelLocator.sharedGIEbookModelLocator();
		GICoordinateScaler		scaler			= GICoordinateScaler.sharedGICoordinateScaler();

		// The "image" entry is read by the sprite and particle cases; the sprite sheet case uses
		// "name" instead.
		String textureFileName = (String) nodeData.get("image");
		// Defaults to true. When true, the position and the text field size are passed through the
		// coordinate scaler; anchor, scale and bounding box are never scaled.
		boolean usesAutomaticPositioning = true;
		if (nodeData.get("automaticPosition") != null)
			usesAutomaticPositioning = (Boolean) nodeData.get("automaticPosition");
		
		// The pixel format is given to the director before the switch, so it is already set when
		// this call loads textures.
		Object texturePixelFormat = nodeData.get("texturePixelFormat");
		if (texturePixelFormat != null) {
			GIDirector.sharedGIDirector().setCurrentTexturePixelFormat((String)texturePixelFormat);
		}
		
		switch (type) {
		case CONTENT_NODE_SCENE: 
			ccColor4B backgroundColor = null;
			// "bgColor" is "r,g,b" with integer parts, e.g. "0,128,255" gives ccc4(0,128,255,255).
			// Alpha is always 255, and a missing entry gives opaque white.
			if (nodeData.get("bgColor") != null) {
				String color = (String) nodeData.get("bgColor");
				String[] components = color.split(",");
				int r = Integer.parseInt(components[0]);
				int g = Integer.parseInt(components[1]);
				int b = Integer.parseInt(components[2]);
				backgroundColor = ccColor4B.ccc4(r, g, b, 255);
			}
			else
				backgroundColor = ccColor4B.ccc4(255, 255, 255, 255);
			cc2dNode = new GISceneNode(backgroundColor);
			((GISceneNode)cc2dNode).setIsTouchEnabled(true);
			break;
			
		case CONTENT_NODE_SPRITE_SHEET: {
			// The capacity starts at the library default and is replaced only when "capacity" is
			// present as an integer string.
			Integer capacity = GITBMacros.GITB_DEFAULT_SPRITESHEET_CAPACITY;
			String imageFile = (String) nodeData.get("name");
			String capacityString = (String) nodeData.get("capacity");
			if (capacityString != null)
				capacity = Integer.parseInt(capacityString);
			
			// The sheet image gets a "png" completion from the model locator and is then resolved
			// to a full resource path.
			String fullImageFile = modelLocator.completeFile(imageFile, "png");
			fullImageFile = modelLocator.pathForResource(fullImageFile);
			if (GIEbookWindow.isInAsset())
				cc2dNode = new GISpriteSheet(fullImageFile, capacity);
			else {
				// Off the assets, the texture is loaded through the shared cache first. An
				// IOException leaves cc2dNode null, so the method logs an error and returns null.
				CCTexture2D texture = getTextureFromExternalPath(fullImageFile);
				try {
					cc2dNode = new GISpriteSheet(texture, fullImageFile, capacity);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case CONTENT_NODE_SPRITE: {
			spriteSheetName = (String) nodeData.get("spriteSheet");
			// A sprite inside a sheet is looked up by its bare image name, without completion or
			// path resolution. A NullPointerException means the frame is missing, and an empty
			// GISprite is used so the actor still gets a node.
			if ((spriteSheetName != null) && (textureFileName != null)) {
				try { cc2dNode = new GISprite(textureFileName, true); }
				catch (NullPointerException npe) {
					cc2dNode = new GISprite();
					Log.e(GINodeFactory.class.getSimpleName(), "Texture " + textureFileName + " (include in spritesheet) not found in this scene");
				}
			}
			else  {
				// A standalone image is completed and resolved like a sheet image; with no "image"
				// at all the actor gets an empty GISprite.
				if (textureFileName != null) {
					String fullFileName = modelLocator.completeFile(textureFileName, "png");
					fullFileName = modelLocator.pathForResource(fullFileName);
					if (GIEbookWindow.isInAsset())  cc2dNode = readCC2dNodeFromAsset(fullFileName);
					else                            cc2dNode = readCC2dNodeFromExternalPath(fullFileName);
				}
				else cc2dNode = new GISprite();
			}
			break;
		}

		case CONTENT_NODE_PARTICLE: {
			// The assert runs only when assertions are enabled. The particle definition is the
			// image name plus ".plist", e.g. "stars" becomes "stars.plist", resolved to a path but
			// not completed.
			assert textureFileName != null : "Particle nodes must have a texture file";
			String particleFileName = textureFileName + ".plist";
			String fullFileName = modelLocator.pathForResource(particleFileName);
			classOfNode = GIParticleNodeWrapper.class;
			cc2dNode = GIcc2dParticleNode.particleWithFileMine(fullFileName);
			break;
		}
			
		case CONTENT_NODE_TEXT: {
			String fontName = (String) nodeData.get("fontName");
			assert fontName != null : "Text node must have a font name";
			String fontSize = (String) nodeData.get("fontSize");
			assert fontSize != null : "Text node must have a font size";
			List<?> paragraphsData = (List<?>) nodeData.get("paragraphs");
			// toArray(new String[0]) needs every list element to be a String, otherwise it throws
			// ArrayStoreException.
			String[] paragraphs = paragraphsData == null ? null : paragraphsData.toArray(new String[0]);
			assert (paragraphs != null) && (paragraphs.length > 0) : "Text node must have paragraphs";
			String fieldSizeTemp = (String) nodeData.get("fieldSize");
			assert fieldSizeTemp != null : "Text node must have a fieldSize";
			// "fieldSize" is "width,height", e.g. "300,200", scaled to screen coordinates when
			// automatic positioning is on.
			String[] sizeComponents = fieldSizeTemp.split(",");
			CGSize fieldSize = CGSize.make(Float.valueOf(sizeComponents[0]),Float.valueOf(sizeComponents[1]));
			if (usesAutomaticPositioning) fieldSize = scaler.size(fieldSize);
			String alignmentTemp = (String) nodeData.get("fontAlignment");
			// Alignment defaults to LEFT. Only the exact lowercase values "right" and "center"
			// change it; any other value keeps LEFT.
			CCLabel.TextAlignment textAlignment = CCLabel.TextAlignment.LEFT;
			if (alignmentTemp != null) {
				if (alignmentTemp.equals("right")) textAlignment = CCLabel.TextAlignment.RIGHT;
				else if (alignmentTemp.equals("center")) textAlignment = CCLabel.TextAlignment.CENTER;
			}
			// Paragraphs are joined with a blank line between them: for ["A","B","C"], count is 3,
			// so separators follow i=0 and i=1 but not i=2, which gives "A\n\nB\n\nC".
			StringBuilder text = new StringBuilder();
			int count = paragraphs.length;
			int i = 0;
			for (String s : paragraphs) {
				text.append(s);
				if (i++ < (count - 1)) text.append("\n\n");
			}
			// fontSize must be an integer string. Because this line is outside the try block
			// below, a NumberFormatException leaves nodeWithType.
			cc2dNode = new GITextNode(text.toString(), fieldSize, textAlignment, fontName, Integer.parseInt(fontSize));
			
			break;
		}
		}
		// A wrapper is made only when the switch produced a node. From here on, any parse failure
		// is caught below after the wrapper exists, so a partly configured wrapper is returned.
		if (cc2dNode != null) {
			try {
				Constructor<?> constructor = classOfNode.getConstructor();
				contentNode = (GINodeWrapper)constructor.newInstance();
				contentNode.setCc2dNode(cc2dNode);
				contentNode.setSpriteSheetName(spriteSheetName);
				contentNode.setAutomaticPosition(usesAutomaticPositioning);

				
				// "position" is "x,y", e.g. "100,50", turned into screen coordinates by
				// scaler.point when automatic positioning is on.
				String position = (String) nodeData.get("position");
				if(position!=null){
					String[] points = position.split(",");
					CGPoint pos;
					pos = CGPoint.ccp(Float.valueOf(points[0]),Float.valueOf(points[1]));
					if (usesAutomaticPositioning) pos = scaler.point(pos);
					contentNode.setPosition(pos);
				}
				
				// With no "anchor" entry the anchor is set to (0,0), not left at the node's
				// default.
				position= (String) nodeData.get("anchor");
				if(position!=null){
					position = (String) nodeData.get("anchor");
					String[] points = position.split(",");
					contentNode.setAnchorPoint(CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1])));
				}
				else
					contentNode.setAnchorPoint(CGPoint.zero());
				
				// "scale" needs two parts, "x,y". A single value throws
				// ArrayIndexOutOfBoundsException, which the catch below logs, leaving the wrapper
				// without the later properties.
				position = (String) nodeData.get("scale");
				if(position!=null){
					position = (String) nodeData.get("scale");
					String[] scales = position.split(",");
					contentNode.setScaleX(Float.valueOf(scales[0]));
					contentNode.setScaleY(Float.valueOf(scales[1]));
				}
				
				position = (String) nodeData.get("opacity");			
				if(position!=null)
					contentNode.setOpacity(Float.valueOf(position));
				
				position = (String) nodeData.get("rotation");
				if(position!=null)
					contentNode.setRotation(Float.valueOf(position));					

				// "boundingBox" is "x,y,width,height" and is stored as the wrapper's interaction
				// box exactly as given.
				position = (String) nodeData.get("boundingBox");
				if(position!=null){
					String[] points = position.split(",");
					Float x = Float.valueOf(points[0]);
					Float y = Float.valueOf(points[1]);
					Float width = Float.valueOf(points[2]);
					Float height = Float.valueOf(points[3]);
					contentNode.setInteractionBox(CGRect.make(x.floatValue(), y.floatValue(), width.floatValue(), height.floatValue()));
				}
				// "color" is "r,g,b" integers, applied as a three-component tint.
				position = (String) nodeData.get("color");
				if (position != null) {
					String[] components = position.split(",");
					Integer r = Integer.valueOf(components[0]);
					Integer g = Integer.valueOf(components[1]);
					Integer b = Integer.valueOf(components[2]);
					contentNode.setColor(ccColor3B.ccc3(r, g, b));
				}
			}
			catch (Exception e) {
				// Logged after the wrapper is assigned, so the caller still gets the wrapper with
				// the properties set before the failure.
				Log.e(GINodeFactory.class.getSimpleName(), "Error creating node");
				e.printStackTrace();
			}
		}
		else
			Log.e(GINodeFactory.class.getSimpleName(), "Error creating node");
		return contentNode;
	}

	// ============================================================================
	// Other Methods.
	// ============================================================================
	
	/** Destroys the shared instance */
	public static void end() {
		// Only the shared reference is cleared; the next sharedGINodeFactory call builds a new
		// factory.
		sharedGINodeFactory = null;
	}
	
	/**
	 * Creates a cc2d node given its file considered as an external one
	 * @param imageFileName The name of the file from which the node is created
	 * @return <code>CCNode</code> The node created
	 */
	private CCNode readCC2dNodeFromExternalPath(String imageFileName)
	{
		CCNode sprite;
		// A NullPointerException while building the sprite is treated as a missing texture: an
		// empty GISprite is returned, so the method never returns null.
		try { sprite = new GISprite(getTextureFromExternalPath(imageFileName)); }
		catch (NullPointerException e) {
			sprite = new GISprite();
			Log.e(GINodeFactory.class.getSimpleName(), "Texture " + imageFileName + " not found in this scene");
		}
		return sprite;
	}
	
	/**
	 * Creates a texture given its path considered as an external one
	 * @param textureFilename The name of the file from which the texture is created
	 * @return <code>CCTexture2D</code> The texture created
	 */
	public  CCTexture2D getTextureFromExternalPath(String textureFilename)
	{
		CCTexture2D texture = new CCTexture2D();
		// The texture comes from the shared cache's external-file loader, which reads the given
		// path instead of the app assets; this is the loader used for both external sprites and
		// external sprite sheets.
		texture = CCTextureCache.sharedTextureCache().addImageExternal(textureFilename);
		return texture;
	}
	
	/**
	 * Creates a cc2d node given its file considered as an asset
	 * @param loadResource The name of the file from which the node is created
	 * @return <code>CCNode</code> The node created
	 */
	private CCNode readCC2dNodeFromAsset(String loadResource)
	{
		CCNode sprite;
		// Same fallback as the external path: a NullPointerException yields an empty GISprite and
		// an error log instead of a null node.
		try { sprite = new GISprite(loadResource); }
		catch (NullPointerException e) {
			sprite = new GISprite();
			Log.e(GINodeFactory.class.getSimpleName(), "Texture " + loadResource + " not found in this scene");
		}
		return sprite;
	}
}
