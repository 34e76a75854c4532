/*
 * Contract for scene-graph node wrappers: property access, child management, drawing, hit testing,
 * actions and coordinate conversion. Child and collision methods take the concrete GINodeWrapper
 * rather than this interface, because the implementation reads the argument's wrapped node and
 * interaction box directly.
 */
package com.gi.touchybooksmotor.nodes;

import com.gi.touchybooksmotor.actions.GIActionWrapper;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CGAffineTransform;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public interface IGINodeWrapper {

    // Node textures & sprites
    public void setTextureFile(String textureFile);

    /**
     * A boxed Integer; GINodeWrapper fills it from the node's z order.
     */
    public Integer zIndex();

    public float rotation();
    public void setRotation(float rotation);
    public float scale();
    public void setScale(float scale);
    
    public float scaleX();
    public void setScaleY(float scale);
    public void setScaleX(float scale);
    public float scaleY();

    public CGPoint position();
    public void setPosition(CGPoint position);

    public boolean visible();
    public void setVisible(boolean visible);

    /**
     * Opacity is a float here; GINodeWrapper truncates it to an int for the node.
     */
    public float opacity();
    public void setOpacity(float opacity);
    
    public ccColor3B color();
    public void setColor(ccColor3B color);

    public CGPoint anchorPoint ();
    public void setAnchorPoint (CGPoint anchor);
    public CGPoint anchorPointInPixels ();

    public CGSize contentSize ();
    public void setContentSize (CGSize size);
    
    // Composite management

    public boolean isIncludedInSpriteSheet();

    public void addChild(GINodeWrapper node);
    
    /**
     * Returns Object; GINodeWrapper returns itself, not the child.
     */
    public Object addChild(GINodeWrapper node, int z);
    
    public void removeFromParent();
    
    public void removeChild(GINodeWrapper node);
    
    public void removeAllChildren();
    
    public void reorderChild(GINodeWrapper child , int zOrder);
    
    // Drawing
    
    public void draw(GL10 gl);
    
    // Bounding box code
    
    public boolean drawInteractionBox ();
    
    /**
     * GINodeWrapper may move the origin through the coordinate scaler but leaves the size as the
     * node reports it.
     */
    public CGRect boundingBox();
    
    // Collision code
	
    public boolean interactionBoxContainsPoint (CGPoint point);
    
	/**
	 * Compares interaction boxes, not bounding boxes.
	 */
	public boolean intersectWithNode (GINodeWrapper node);

    // Action code

    public GIActionWrapper runAction(GIActionWrapper action);
    
    /**
     * GINodeWrapper treats null actions, and actions without a cocos2d action, as finished.
     */
    public boolean isActionFinished(GIActionWrapper action);

    public boolean areActionsFinished(GIActionWrapper[] actions);
    
    public void stopAllActions();
    
    public void stopAction (GIActionWrapper action);

    // Coordinate space code
    
    public CGAffineTransform nodeToParentTransform();

    public CGAffineTransform parentToNodeTransform();

    public CGAffineTransform nodeToWorldTransform();

    public CGAffineTransform worldToNodeTransform();

    public CGPoint convertToNodeSpace (CGPoint worldPoint);

    public CGPoint convertToWorldSpace (CGPoint nodePoint);

    /**
     * Anchor-relative versions of the two conversions above.
     */
    public CGPoint convertToNodeSpaceAR (CGPoint worldPoint);

    public CGPoint convertToWorldSpaceAR (CGPoint nodePoint);

    /**
     * GINodeWrapper passes this on to its owning actor.
     */
    public void onEnter();
}
