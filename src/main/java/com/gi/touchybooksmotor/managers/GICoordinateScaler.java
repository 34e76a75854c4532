package com.gi.touchybooksmotor.managers;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * Manages the correspondence between the coordinates at the design level and exectution level of CC2D engine.
 * 
 */
public class GICoordinateScaler implements IGICoordinateScaler {
	
	/**
	 * Tells which sides of the frame are padded. Horizontal bands go on top and bottom, vertical
	 * bands on left and right.
	 */
	public static final int NO_BANDS = 0;
	public static final int HORIZOTAL_BANDS = 1;
	public static final int VERTICAL_BANDS = 2;
	
	/**
	 * These statics hold the state of the last createLayoutParams and updateConversionScale calls
	 * and are shared by every instance.
	 */
	private static CGSize coordinateSystemSize = null;
	private static Float widthCCLayer = null;
	private static Float heightCCLayer = null;
	private static float distanceLeftBands = 0.0f;
	private static float distanceBottomBands = 0.0f;
	private static Float scaleCCScene = null;
	private static int bandsOrientation = NO_BANDS;
	private static String nameSystem = null; 
	private static String nameCoordinateScaler = null;
	private static Bitmap defaultBandsBitmap = null;
	
	/**
	 * Scaler shared between all CC2D scenes.
	 */
	static GICoordinateScaler sharedGICoordinateScaler = null;
	
	/**
	 * Supported screen sizes.
	 */
	protected HashMap<String, CGSize> systemsSize = null;
	
	protected float widthScale = 1.0f;
	protected float heightScale = 1.0f;
	
	/**
	 * Created lazily. After end() clears it, the next call builds a fresh instance, and that
	 * resets scaleCCScene to 1.
	 */
	public static GICoordinateScaler sharedGICoordinateScaler() {
		if (sharedGICoordinateScaler == null) {
			sharedGICoordinateScaler = new GICoordinateScaler();
		}
		return sharedGICoordinateScaler;
	}
	
	
	/**
	 * Constructor.
	 */
	private GICoordinateScaler() {
		
		CGSize size;
		scaleCCScene = 1.0f;
		// TODO Put this in a structure that can be updated somewhere else
		this.systemsSize = new HashMap<String, CGSize>(2);
		
		// IPhone Paysage
		size = CGSize.make(480, 320);
		this.systemsSize.put("iPhone", size);
		
		// IPad Paysage
		size = CGSize.make(1024, 768);
		this.systemsSize.put("iPad", size);
	}

	@Override
	public void updateConversionScale(String inFromSystemName, String inForSystemName) {
		
		nameSystem = inFromSystemName;
		nameCoordinateScaler = inForSystemName;
		
		// If the names are different
		if (!inFromSystemName.equals(inForSystemName)) {
			
			// Retrieve size of the 2 systems
			CGSize fromSystemSize = this.systemsSize.get(inFromSystemName);
			CGSize forSystemSize = this.systemsSize.get(inForSystemName);
			
			// Find scale
			this.widthScale  = fromSystemSize.width  / forSystemSize.width;
			this.heightScale = fromSystemSize.height / forSystemSize.height;
		} else {
			this.widthScale = 1.0f;
			this.heightScale = 1.0f;
		}
	}
	
	/**
	 * Creates the layout params of the CC2D view, keeping the ratio of the given coordinate system.
	 */
	public FrameLayout.LayoutParams createLayoutParams(String nameCoordinateScaler, float realWidth, float realHeight) {

		// Retrieve the CC2D screen size for the scaler used
		coordinateSystemSize = systemsSize.get(nameCoordinateScaler);
		CCDirector.sharedDirector().setScreenSize(coordinateSystemSize.getWidth(), coordinateSystemSize.getHeight());
		
		// For iPad this is 1024/768 ≈ 1.333.
		float mRatio = coordinateSystemSize.getWidth() / coordinateSystemSize.getHeight();
		float realRatio = realWidth / realHeight;
		
		// If the ebook ratio is less than the screen ratio, we use horizontal bands on top and bottom 
		if (realRatio < mRatio) {
			
			// A 800x1280 view has ratio 0.625, so the layer becomes 800 wide and round(800/1.333)
			// = 600 high.
			widthCCLayer = realWidth;
			heightCCLayer = new Float(Math.round(widthCCLayer / mRatio));
			bandsOrientation = HORIZOTAL_BANDS;
		}
		// We use vertical bands on left and right
		else if (realRatio > mRatio) {

			// A 1280x800 view has ratio 1.6, so the layer becomes 800 high and round(800*1.333) =
			// 1067 wide.
			heightCCLayer = realHeight;
			widthCCLayer = new Float(Math.round(heightCCLayer * mRatio));
			bandsOrientation = VERTICAL_BANDS;
		}
		// No bands necessary
		else {
			
			widthCCLayer = realWidth;
			heightCCLayer = realHeight;
			bandsOrientation = NO_BANDS;
		}

		// Layout params
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthCCLayer.intValue(), heightCCLayer.intValue());
		// Centering leaves equal bands on both sides.
		layoutParams.gravity = Gravity.CENTER;
		return layoutParams;
	}

	@Override
	public CGPoint point(CGPoint point) {

		// Returns a new point and leaves the argument unchanged. size and rect do the same.
		CGPoint p = new CGPoint();
		
		p.x = point.x * widthScale;
		p.y = point.y * heightScale;

		return p;
	}
	
	@Override
	public CGRect rect(CGRect rect) {
		
		CGRect r = CGRect.make(new CGPoint(), CGSize.zero());
		
		r.origin = this.point(rect.origin);
		r.size = this.size(rect.size);
		
		return r;
	}
	
	@Override
	public CGSize size(CGSize size) {
		CGSize s = CGSize.zero();
		
		s.width = size.width * widthScale;
		s.height = size.height * heightScale;
		
		return s;
	}

	public static void end() {
		
		defaultBandsBitmap = null;
		coordinateSystemSize = null;
		widthCCLayer = null;
		heightCCLayer = null;
		scaleCCScene = null;
		nameSystem = null;
		nameCoordinateScaler = null;
		sharedGICoordinateScaler = null;
	}
	
	/**
	 * Throws NullPointerException unless createLayoutParams has set the layer size and the
	 * instance exists, since end() nulls scaleCCScene.
	 */
	public static CCScene transformCCLayerInCCSceneWithBands(CCNode ccLayer) {

		ccLayer.setContentSize(widthCCLayer.floatValue(), heightCCLayer.floatValue());
		// Create scene container
		CCScene scene = CCScene.node_2();
		scene.setAnchorPoint(0.0f, 0.0f);
		scene.addChild(ccLayer);		
		
		scene.setScale(scaleCCScene.floatValue());		
		return scene;
	}
	
	public static CGSize getCoordinateSystemSize() {
		return coordinateSystemSize;
	}

	public static void setCoordinateSystemSize(CGSize coordinateSystemSize) {
		GICoordinateScaler.coordinateSystemSize = coordinateSystemSize;
	}

	public static String getNameSystem() {
		return nameSystem;
	}


	public static String getNameCoordinateScaler() {
		return nameCoordinateScaler;
	}
	
}// END class
