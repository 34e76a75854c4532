/*
 * Wraps one cocos2d CCNode and forwards transform, colour, hierarchy, action and coordinate-space
 * calls to it, adding hit testing on top. setCc2dNode has to run before almost any other method,
 * since it stores the node, registers this wrapper on it by reflection and creates
 * interactionBoxNAR. The interaction box is kept twice: interactionBox is relative to the anchor
 * point, and interactionBoxNAR is in the node's own space. updateInteractionBoxNAR rebuilds the
 * second whenever the box, anchor point or content size changes. Touch and collision tests map
 * points into node space and compare them with interactionBoxNAR.
 */
package com.gi.touchybooksmotor.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gi.androidutilities.main.ActivityUtility;
import com.gi.touchybooksmotor.actions.GIActionWrapper;
import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.GICoordinateScaler;
import com.gi.touchybooksmotor.managers.cc2d.CCActionManagerGIExtensions;
import com.gi.touchybooksmotor.tools.PackageClass;
import com.gi.touchybooksmotor.views.GIEbookWindow;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.protocols.CCTextureProtocol;
import org.cocos2d.types.CGAffineTransform;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class GINodeWrapper implements IGINodeWrapper{
    
    private CCNode cc2dNode;
    private GIActor owner;
    private String spriteSheetName;
    private boolean automaticPosition = true;
    private CGPoint originalOffset;
    /**
     * Explicit touch area, relative to the anchor point; null means the whole content size is
     * used.
     */
    private CGRect  interactionBox = null;
    /**
     * Touch area in node space, derived from interactionBox; created by the first
     * updateInteractionBoxNAR call and changed in place after that.
     */
    private CGRect  interactionBoxNAR;
    
    /**
     * Each wrapper gets its own random colour; Math.random() stays below 1, so every component
     * lands in 0 to 254.
     */
    private ccColor3B interactionBoxColor = ccColor3B.ccc3((int)(Math.random()*255.0), (int)(Math.random()*255.0), (int)(Math.random()*255.0));
    private boolean listenToInputs;
    
    public GINodeWrapper() {
        super();
    }

	/**
	 * Calls a public setContainer(GINodeWrapper) on the node's runtime class so the node can point
	 * back to its wrapper; a node class without that exact signature only gets a printed stack
	 * trace and stays unregistered.
	 */
	public void setContainer(GINodeWrapper obj, CCNode node) {
		Class classNode;
		try {
			classNode = node.getClass();
	        Method method = classNode.getMethod("setContainer", new Class[] {GINodeWrapper.class});
	        method.invoke(node, new Object[]{obj});
		} catch (Exception e) {			
			e.printStackTrace();
		}        
	}
	
	/**
	 * Reads the wrapper back through the node's public getContainer(); returns null if the node
	 * lacks that method or the call fails.
	 */
	public GINodeWrapper getContainer(){
		GINodeWrapper container = null;
		Class classNode;
		try {
			classNode = cc2dNode.getClass();
	        Method method = classNode.getMethod("getContainer");
	        container = (GINodeWrapper) method.invoke(cc2dNode);
		} catch (Exception e) {			
			e.printStackTrace();
		}        
        return container;
	}
	
	/**
	 * Forwards to the node's setListenToInputsEnabled(Boolean) by reflection, boxing the value;
	 * the listenToInputs field below is left unchanged.
	 */
	public void setListenToInputsEnabled(boolean bValue){
		Class classNode;
		try {
			classNode = cc2dNode.getClass();
	        Method method = classNode.getMethod("setListenToInputsEnabled", new Class[] {Boolean.class});
	        method.invoke(cc2dNode, new Object[]{bValue});
		} catch (Exception e) {			
			e.printStackTrace();
		}        
	}
    
    public void onEnter(){
    	// owner must be set before the node enters, or this throws.
    	owner.onEnter();
    }

    /**
     * Sprite-sheet sprites switch to the frame named by the file's last path component. Other
     * texture nodes load a png from the assets, or from the file system for external books. A
     * missing file only logs an error and keeps the current texture.
     */
    public void setTextureFile(String textureFile){
        GIEbookModelLocator model = GIEbookModelLocator.sharedGIEbookModelLocator();

        // The sprite-sheet lookup needs both a CCSprite and a non-null spriteSheetName; any other
        // texture-capable node takes the file path branch.
        Boolean textureLocatedInSpriteSheet = Boolean.valueOf(cc2dNode instanceof CCSprite && isIncludedInSpriteSheet());
        
        if (textureLocatedInSpriteSheet.booleanValue()) {
            String spriteFrameName = PackageClass.lastPathComponent(textureFile);
            CCSpriteFrame frame = CCSpriteFrameCache.spriteFrameByName(spriteFrameName);
            ((CCSprite)cc2dNode).setDisplayFrame(frame);
        } else if (cc2dNode instanceof CCTextureProtocol) {
            String imagePath = model.pathForResource(model.completeFile(textureFile, "png"));
            
        	// If opening fails the stream stays null, so no bitmap is decoded and the not-found
        	// log below fires.
        	InputStream is = null;
			try {
				is = GIEbookWindow.isInAsset() ? ActivityUtility.getActivityActual().getAssets().open(imagePath) : new FileInputStream(imagePath);			
			} catch (IOException e) {
				e.printStackTrace();
			}
        	Bitmap image = null;
            if (is != null) {
              // BitmapFactory returns null for data it cannot decode, which also ends in the
              // not-found branch.
              image = BitmapFactory.decodeStream(is);
              try {
                is.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
            if (image != null){
                // A new texture is built from the decoded bitmap on every call.
                CCTexture2D texture = new CCTexture2D();
                texture.initWithImage(image);
            	((CCTextureProtocol)cc2dNode).setTexture(texture);
            }
        	else {
        		Log.e(GINodeWrapper.class.getSimpleName(), "Texture " + imagePath + " not found");
        	}
        }
    }
    
    public Integer zIndex(){
        return cc2dNode.getZOrder();
    }

    public float rotation(){
        return cc2dNode.getRotation();
    }

    public void setRotation(float rotation){
    	cc2dNode.setRotation(rotation);
    }

    public float scale(){
        return cc2dNode.getScale();
    }

    public void setScale(float scale){
        cc2dNode.setScale(scale);
    }

    public float scaleX(){
        return cc2dNode.getScaleX();
    }
    
    public void setScaleY(float scale){
        cc2dNode.setScaleY(scale);
    }

    public void setScaleX(float scale){
        cc2dNode.setScaleX(scale);
    }

    public float scaleY(){
        return cc2dNode.getScaleY();
    }

    public CGPoint position(){
        return cc2dNode.getPosition();
    }

    public void setPosition(CGPoint position){
        cc2dNode.setPosition(position);
    }

    public boolean visible(){
        return cc2dNode.getVisible();
    }

    public void setVisible(boolean visible){
        cc2dNode.setVisible(visible);
    }
    
    public float opacity (){
    	// Nodes without RGBA support report full opacity, 255.
    	float opacity = 255;
        if (cc2dNode instanceof CCRGBAProtocol)
        	opacity = ((CCRGBAProtocol)cc2dNode).getOpacity();
        return opacity;
    }

    public void setOpacity(float opacity){
        // The fraction is dropped, so 127.9 becomes 127; nodes without RGBA support ignore the
        // call.
        int realOpacity = (int)opacity;
        if (cc2dNode instanceof CCRGBAProtocol)
        	((CCRGBAProtocol)cc2dNode).setOpacity(realOpacity);
    }

    public ccColor3B color(){
    	// Nodes without RGBA support report black.
    	ccColor3B colour = ccColor3B.ccBLACK;
        if (cc2dNode instanceof CCRGBAProtocol)
        	colour = ((CCRGBAProtocol)cc2dNode).getColor();
        return colour;
    }

    public void setColor(ccColor3B color){
        if (cc2dNode instanceof CCRGBAProtocol)
        	((CCRGBAProtocol)cc2dNode).setColor(color);
    }

    public CGPoint anchorPoint () {
        return cc2dNode.getAnchorPoint();
    }
    
    public void setAnchorPoint (CGPoint anchor) {
        cc2dNode.setAnchorPoint(anchor);
        // interactionBoxNAR is offset by the anchor point in pixels, so it has to be rebuilt when
        // the anchor moves.
        updateInteractionBoxNAR();
    }

    public CGPoint anchorPointInPixels () {
        return cc2dNode.getAnchorPointInPixels();
    }

    public CGSize contentSize () {
        return cc2dNode.getContentSize();
    }
    
    public void setContentSize (CGSize size) {
        cc2dNode.setContentSize(size);
        // Without an explicit interaction box, interactionBoxNAR spans the content size, so it has
        // to follow this change.
        updateInteractionBoxNAR();
    }

    /**
     * Only whether a name is set matters here; the name itself is not read in this class.
     */
    public boolean isIncludedInSpriteSheet(){
    	return (spriteSheetName == null)?false:true;
    }

    public void addChild(GINodeWrapper node){
        cc2dNode.addChild(node.cc2dNode);
    }
    
    public Object addChild(GINodeWrapper node, int z){
        cc2dNode.addChild(node.cc2dNode, z);
        // Returns this wrapper, not the child.
        return this;
    }

    public void removeFromParent(){
    	// Passing true also cleans up the node, stopping its actions and scheduled callbacks.
    	cc2dNode.removeFromParentAndCleanup(true);
    }
    
    public void removeChild(GINodeWrapper node){
    	cc2dNode.removeChild(node.cc2dNode, true);
    }
    
    public void removeAllChildren(){
    	cc2dNode.removeAllChildren(true);
    }
    
    public void reorderChild(GINodeWrapper child, int zOrder){
    	cc2dNode.reorderChild(child.cc2dNode, zOrder);
    }
        
    public void draw(GL10 gl) { 
    	cc2dNode.draw(gl);
    }
    
    public boolean drawInteractionBox () {
        // owner must be set; this is true only in debug mode and only for an owner that is
        // touchable or draggable.
        return GITBMacros.debugMode && (owner.isTouchable() || owner.isDraggable());
    }
    
    public CGRect boundingBox() {
        CGRect result = cc2dNode.getBoundingBox();
        // With automatic positioning the origin goes through the shared coordinate scaler; the
        // size is returned as the node reports it.
        if (automaticPosition) {
            result.origin = GICoordinateScaler.sharedGICoordinateScaler().point(result.origin);
        }
        return result;
    }
        
    public void setInteractionBox (CGRect rect) {
        // Skips null and any rect equal to the stored box; anything else is copied into a new
        // rect, so later changes to the caller's rect do not reach the wrapper.
        if (rect != null && (interactionBox == null || !CGRect.equalToRect(rect, interactionBox))) {
            Float offsetx = rect.origin.x;
            Float offsety = rect.origin.y;
            Float width = rect.size.width;
            Float heigth = rect.size.height;
        	
            interactionBox = CGRect.make(offsetx, offsety, width, heigth);
            
            CGPoint anchorPoint = anchorPoint();
            
            // In this mode the given origin is discarded: the box is centred on the anchor and
            // divided by the node's scale. Example: anchor (0.5, 0.5), box 100x60 and scale 2 give
            // origin (-50, -30) and size 50x30; the origin uses the unscaled size.
            if (GITBMacros.GITB_INTERACTION_BOXES_V1_0()){
	            Float newOffsetX = -anchorPoint.x*interactionBox.size.width;
	            Float newOffsetY = -anchorPoint.y*interactionBox.size.height;
	            Float scaleX = scaleX();
	            Float scaleY = scaleY();
            
		        // Interaction box has to consider scaling
		        interactionBox.origin = CGPoint.make(newOffsetX, newOffsetY);
		        interactionBox.size = CGSize.make(interactionBox.size.width/scaleX, interactionBox.size.height/scaleY);
            }
	        
            // The coordinate scaler is applied last, so interactionBox holds the scaler's output,
            // and that is what the equality check above compares against.
            if (automaticPosition)
                interactionBox = GICoordinateScaler.sharedGICoordinateScaler().rect(interactionBox);
            
	        updateInteractionBoxNAR();
        }
    }
    
    public boolean interactionBoxContainsPoint (CGPoint point) {
        // The world-space point is mapped into node space, where interactionBoxNAR lives.
        CGPoint pointNS = convertToNodeSpace(point);
        CGRect iBox = interactionBoxNAR;
        return CGRect.containsPoint(iBox, pointNS);
    }
    
    public boolean intersectWithNode (GINodeWrapper node) {
        // Copies the other node's box, then moves only its origin from that node's space through
        // world space into this node's space; width and height carry over unchanged.
        CGRect nodeIB = CGRect.make(node.interactionBoxNAR);
        nodeIB.origin = convertToNodeSpace(node.convertToWorldSpace(nodeIB.origin));
        return CGRect.intersects(nodeIB, interactionBoxNAR);
    }
    
    public GIActionWrapper runAction(GIActionWrapper action) {
        // An action wrapper without a cocos2d action is returned as is, and nothing runs.
        if (action.getActionNode() != null) {
            cc2dNode.runAction(action.getActionNode());
        }
        return action;
    }
    
    public boolean isActionFinished(GIActionWrapper action) {
        // Defaults to finished: a null action, or one without a cocos2d action, counts as done and
        // is only logged. The result is false only while the action manager still runs that action
        // on this node.
        boolean result = true;

        if (action != null) {
            if (action.getActionNode() != null) {
                result = CCActionManagerGIExtensions.isRunningAction(action.getActionNode(), cc2dNode) ? false : true;
                if (!result)
                	Log.e(GINodeWrapper.class.getSimpleName(), "Action " + action.getName() + " not finished");
            } else{
            	Log.e(GINodeWrapper.class.getSimpleName(), "Node null in action " + action.getName());
            }
        } else {
        	Log.e(GINodeWrapper.class.getSimpleName(), "Node action null");
        }
        return result;
    }

    public boolean areActionsFinished(GIActionWrapper[] actions) {
        // Stops at the first unfinished action; an empty array counts as finished.
        boolean result = true;
        for (GIActionWrapper action : actions) {
            result = isActionFinished(action);
            if (!result) break;
        }
        return result;
    }
    
    public void stopAllActions() {
        cc2dNode.stopAllActions();
    }
    
    public void stopAction (GIActionWrapper action) {
        // action must not be null; its cocos2d action is stopped on this node.
        cc2dNode.stopAction(action.getActionNode());
    }

    public CGAffineTransform nodeToParentTransform() {
        return cc2dNode.nodeToParentTransform ();
    }

    public CGAffineTransform parentToNodeTransform() {
        return cc2dNode.parentToNodeTransform ();
    }

    public CGAffineTransform nodeToWorldTransform() {
        return cc2dNode.nodeToWorldTransform ();
    }

    public CGAffineTransform worldToNodeTransform() {
        return cc2dNode.worldToNodeTransform ();
    }

    public CGPoint convertToNodeSpace (CGPoint worldPoint) {
        return cc2dNode.convertToNodeSpace (worldPoint);
    }

    public CGPoint convertToWorldSpace (CGPoint nodePoint) {
        return cc2dNode.convertToWorldSpace (nodePoint.x, nodePoint.y);
    }

    public CGPoint convertToNodeSpaceAR (CGPoint worldPoint) {
        // The AR variants measure node-space points from the anchor point instead of the
        // bottom-left corner.
        return cc2dNode.convertToNodeSpaceAR (worldPoint.x, worldPoint.y);
    }

    public CGPoint convertToWorldSpaceAR (CGPoint nodePoint) {
        return cc2dNode.convertToWorldSpaceAR (nodePoint.x, nodePoint.y);
    }

    /**
     * With an explicit box, the origin becomes the anchor point in pixels plus the box offset. For
     * content 80x40 with anchor (0.5, 0.5) the anchor is at (40, 20), and a box origin of (-50,
     * -30) yields (-10, -10). This branch needs interactionBoxNAR to exist already, which the
     * null-box branch ensures when setCc2dNode runs first.
     */
    public void updateInteractionBoxNAR(){
        if (interactionBox != null) {
            CGPoint anchorPoint = anchorPointInPixels();
            interactionBoxNAR.origin = CGPoint.make(anchorPoint.x+interactionBox.origin.x, anchorPoint.y+interactionBox.origin.y);
            // The size object is shared with interactionBox, not copied.
            interactionBoxNAR.size = interactionBox.size;
        } else {
            // Without an explicit box, the whole content size starting at the node origin is the
            // touch area; an existing rect is updated in place, so references taken from
            // getInteractionBoxNAR stay current.
            if (interactionBoxNAR == null) {
                interactionBoxNAR = CGRect.make(CGPoint.zero(), cc2dNode.getContentSize());
            } else {
                interactionBoxNAR.origin = CGPoint.zero();
                interactionBoxNAR.size = cc2dNode.getContentSize();
            }
        }
    }
    
    public CCNode getCc2dNode() {
        return cc2dNode;
    }
    
    /**
     * A null node only clears the reference; registration and interaction box setup happen only
     * for a non-null node.
     */
    public void setCc2dNode(CCNode cc2dNode){
    	// Set container
        this.cc2dNode = cc2dNode;
        if (cc2dNode != null) {
        	setContainer(this, cc2dNode);
            updateInteractionBoxNAR();
        }
    }
    
    public GIActor getOwner() {
        return owner;
    }
    
    public void setOwner(GIActor owner) {
        this.owner = owner;
    }
    
    public String getSpriteSheetName() {
        return spriteSheetName;
    }
    
    public void setSpriteSheetName(String spriteSheetName) {
        this.spriteSheetName = spriteSheetName;
    }
    
    public boolean isAutomaticPosition() {
        return automaticPosition;
    }
    
    public void setAutomaticPosition(boolean automaticPosition) {
        this.automaticPosition = automaticPosition;
    }
    
    /**
     * originalOffset is only stored and returned here.
     */
    public CGPoint getOriginalOffset() {
        return originalOffset;
    }
    
    public void setOriginalOffset(CGPoint originalOffset) {
        this.originalOffset = originalOffset;
    }

    public CGRect getInteractionBox() {
        return interactionBox;
    }
    
    public CGRect getInteractionBoxNAR() {
        return interactionBoxNAR;
    }
    
    /**
     * Replaces the rect that updateInteractionBoxNAR later changes in place.
     */
    public void setInteractionBoxNAR(CGRect offsetAR) {
        this.interactionBoxNAR = offsetAR;
    }
    
    public ccColor3B getInteractionBoxColor() {
        return interactionBoxColor;
    }
    
    public void setInteractionBoxColor(ccColor3B interactionBoxColor) {
        this.interactionBoxColor = interactionBoxColor;
    }

	public boolean isListenToInputs() {
		return listenToInputs;
	}

	public void setListenToInputs(boolean listenToInputs) {
		this.listenToInputs = listenToInputs;
	}
}
