/*
 * Wraps a cocos2d sprite so it can belong to a GINodeWrapper, which supplies the interaction-box
 * rectangle, color and visibility flag read during drawing. After the normal sprite draw, a
 * visible interaction box is outlined as a closed four-corner polygon and the anchor point is
 * marked. The box, color and visibility helpers all delegate to the container, so it must be set
 * before drawing or entering. displayedFrame rebuilds a frame from the current texture, texture
 * rect and content size, using the offset saved by the sprite-frame constructor.
 */
package com.gi.touchybooksmotor.nodes.cc2d;

import com.gi.touchybooksmotor.nodes.GINodeWrapper;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.opengl.CCDrawingPrimitives;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class GISprite extends CCSprite implements IGISprite, IGIcc2dNode {
	GINodeWrapper container;
	CGPoint originalOffset;

	public GISprite() {
		super();
		// Only this constructor moves the anchor to the bottom-left corner; the other constructors
		// keep the inherited anchor.
		this.setAnchorPoint(CGPoint.getZero());
	}

	public GISprite(String fileName) throws NullPointerException {
		super(fileName);
	}

	public GISprite(String spriteFrameName, boolean isFrame)
			throws NullPointerException {
		super(spriteFrameName, isFrame);
	}

	public GISprite(CCSpriteFrame spriteFrame) {
		super(spriteFrame);
		// The content size is taken from the frame rect, so a 64x32 rect gives a 64x32 content
		// size. The frame's offset is kept for displayedFrame.
		CGRect rect = spriteFrame.getRectRef();
		this.setContentSize(CGRect.width(rect), CGRect.height(rect));
		originalOffset = spriteFrame.getOffset();

	}

	public GISprite(CCTexture2D texture) {
		super(texture);
	}

	@Override
	public GINodeWrapper getContainer() {
		return container;
	}

	@Override
	public void setContainer(GINodeWrapper container) {
		this.container = container;
	}

	@Override
	public void setListenToInputsEnabled(Boolean listen) {

	}

	@Override
	public void draw(GL10 gl) {
		// Exceptions from the base draw are printed and swallowed, so the interaction box below is
		// still drawn.
		try {
			super.draw(gl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.isInteractionBoxVisible()) {
			ccColor3B ibColor = this.interactionBoxColor();
			// Color components from 0 to 255 are scaled to GL floats: 255 becomes 1.0 and 128
			// about 0.502. Alpha is always full.
			gl.glColor4f(ibColor.r / 255.0f, ibColor.g / 255.0f,
					ibColor.b / 255.0f, 1.0f);

			CGRect ibNAR = this.container.getInteractionBoxNAR();
			CGSize interactionBoxSize = ibNAR.size;
			CGPoint interactionBoxOrigin = ibNAR.origin;

			// The corners run from the origin: bottom-left, bottom-right, top-right, then
			// top-left. Because the polygon is drawn closed, the last corner joins back to the
			// first.
			CGPoint[] vertex = new CGPoint[] {
					CGPoint.ccp(interactionBoxOrigin.x, interactionBoxOrigin.y),
					CGPoint.ccp(
							interactionBoxOrigin.x + interactionBoxSize.width,
							interactionBoxOrigin.y),
					CGPoint.ccp(
							interactionBoxOrigin.x + interactionBoxSize.width,
							interactionBoxOrigin.y + interactionBoxSize.height),
					CGPoint.ccp(interactionBoxOrigin.x, interactionBoxOrigin.y
							+ interactionBoxSize.height) };

			gl.glLineWidth(2.0f);
			CCDrawingPrimitives.ccDrawPoly(gl, vertex, 4, true);

			gl.glPointSize(6.0f);
			CCDrawingPrimitives.ccDrawPoint(gl, anchorPointInPixels_);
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

	public CGRect interactionBox() {
		return this.container.getInteractionBoxNAR();
	}

	boolean isInteractionBoxVisible() {
		return this.container.drawInteractionBox();
	}

	public ccColor3B interactionBoxColor() {
		return this.container.getInteractionBoxColor();
	}

	@Override
	public CCSpriteFrame displayedFrame() {
		// Sprites not built from a sprite frame have no saved offset, so a zero offset is created
		// and kept for later calls.
		if (originalOffset == null)
			originalOffset = CGPoint.ccp(0, 0);
		return org.cocos2d.nodes.CCSpriteFrame.frame(getTexture(),
				getTextureRect(), false, originalOffset, getContentSize());
	}

}
