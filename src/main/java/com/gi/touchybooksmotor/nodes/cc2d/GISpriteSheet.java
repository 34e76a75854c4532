/*
 * Batches sprites drawn from one texture and loads the matching frame definitions into the shared
 * sprite frame cache. It finds the plist by swapping the image path's extension. One constructor
 * lets the cache resolve the plist by path; the other parses the plist file itself and registers
 * the frames against the given texture. addChild accepts only GISprite children, checked by an
 * assertion. In debug mode each draw outlines the interaction boxes of visible GISprite
 * descendants. onEnter forwards to the container, which must be set first.
 */
package com.gi.touchybooksmotor.nodes.cc2d;

import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.nodes.GINodeWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.opengl.CCDrawingPrimitives;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.utils.PlistParser;

public class GISpriteSheet extends CCSpriteSheet implements IGISpriteSheet {

	private GINodeWrapper container;

	public GISpriteSheet(String fileImage, Integer capacity) {
		super(fileImage, capacity);
		String plistPath = GIEbookModelLocator.sharedGIEbookModelLocator()
				.replaceExtension(fileImage, "plist");
		// Frames are registered during construction, before any child sprite is added.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(plistPath);
	}

	public GISpriteSheet(CCTexture2D tex, String texturePath, Integer capacity)
			throws IOException {
		super(tex, capacity);
		File file = new File(GIEbookModelLocator.sharedGIEbookModelLocator()
				.replaceExtension(texturePath, "plist"));
		// A missing plist makes FileInputStream throw FileNotFoundException, which leaves the
		// constructor as the declared IOException. The finally block closes the stream even when
		// parsing fails.
		InputStream is = new FileInputStream(file);
		HashMap<String, Object> hashMapPlist;
		try {
			hashMapPlist = PlistParser.parse(is);
		} finally {
			is.close();
		}
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(
				hashMapPlist, tex);
	}

	@Override
	public GINodeWrapper getContainer() {
		return container;
	}

	@Override
	public void setContainer(GINodeWrapper container) {
		this.container = container;
	}

	public void addChild(CCSprite child, int z, int aTag) {
		// Java assertions run only when enabled with -ea. Without them, a non-GISprite child is
		// added with no check.
		assert child instanceof GISprite : "GISpriteSheet only can have sons member of GISprite class";
		super.addChild(child, z, aTag);
	}

	@Override
	public void draw(GL10 gl) {
		super.draw(gl);
		if (GITBMacros.debugMode) {
			ArrayList<CCSprite> array = descendants_;
			// Walks the descendants list from last to first. Children that are not GISprite are
			// passed over. Each box is drawn with a 2-pixel line in its child's own color.
			for (int i = array.size() - 1; i >= 0; i--) {
				CCSprite child = array.get(i);

				if (child instanceof GISprite) {
					GISprite giChild = (GISprite) child;

					if (giChild.isInteractionBoxVisible()) {
						CGRect rect = giChild.interactionBox();
						ccColor3B debugColor = giChild.interactionBoxColor();

						CGPoint[] vertex = new CGPoint[] {
								CGPoint.ccp(rect.origin.x, rect.origin.y),
								CGPoint.ccp(rect.origin.x + rect.size.width,
										rect.origin.y),
								CGPoint.ccp(rect.origin.x + rect.size.width,
										rect.origin.y + rect.size.height),
								CGPoint.ccp(rect.origin.x, rect.origin.y
										+ rect.size.height) };

						gl.glLineWidth(2.0f);
						gl.glColor4f(debugColor.r / 255.0f,
								debugColor.g / 255.0f, debugColor.b / 255.0f,
								1.0f);
						CCDrawingPrimitives.ccDrawPoly(gl, vertex, 4, true);
					}

				}
			}
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		container.onEnter();
	}

	public void dealloc() {
		container = null;
	}
}
