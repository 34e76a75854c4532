// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGAffineTransform;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * A node of the scene graph: position, anchor, content size, scale, rotation, visibility, z-order,
 * children kept sorted by z, and the running flag that onEnter and onExit set. Getters return
 * copies and setters copy their argument.
 */
public class CCNode {
	public CGPoint position_ = CGPoint.zero();
	protected CGPoint anchorPoint_ = CGPoint.zero();
	protected CGPoint anchorPointInPixels_ = CGPoint.zero();
	protected CGSize contentSize_ = CGSize.zero();
	/** False for layers and scenes: their anchor is only the centre of rotation and scale. */
	protected boolean relativeAnchorPoint_ = true;
	private float scaleX_ = 1, scaleY_ = 1, rotation_;
	private boolean visible_ = true, isRunning_;
	private int zOrder_;
	private CCNode parent_;
	private final ArrayList<CCNode> children_ = new ArrayList<CCNode>();

	public int getZOrder() {
		return zOrder_;
	}

	/** Degrees, clockwise. */
	public float getRotation() {
		return rotation_;
	}

	public void setRotation(float rotation) {
		rotation_ = rotation;
	}

	public float getScale() {
		return scaleX_;
	}

	public void setScale(float scale) {
		scaleX_ = scaleY_ = scale;
	}

	public float getScaleX() {
		return scaleX_;
	}

	public void setScaleX(float scaleX) {
		scaleX_ = scaleX;
	}

	public float getScaleY() {
		return scaleY_;
	}

	public void setScaleY(float scaleY) {
		scaleY_ = scaleY;
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position_.x, position_.y);
	}

	public void setPosition(CGPoint position) {
		position_ = CGPoint.ccp(position.x, position.y);
	}

	public boolean getVisible() {
		return visible_;
	}

	public void setVisible(boolean visible) {
		visible_ = visible;
	}

	public CGPoint getAnchorPoint() {
		return CGPoint.ccp(anchorPoint_.x, anchorPoint_.y);
	}

	public void setAnchorPoint(CGPoint anchor) {
		setAnchorPoint(anchor.x, anchor.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_ = CGPoint.ccp(x, y);
		updateAnchorPointInPixels();
	}

	public CGPoint getAnchorPointInPixels() {
		return CGPoint.ccp(anchorPointInPixels_.x, anchorPointInPixels_.y);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize_.width, contentSize_.height);
	}

	public void setContentSize(CGSize size) {
		setContentSize(size.width, size.height);
	}

	public void setContentSize(float width, float height) {
		contentSize_ = CGSize.make(width, height);
		updateAnchorPointInPixels();
	}

	private void updateAnchorPointInPixels() {
		anchorPointInPixels_ = CGPoint.ccp(anchorPoint_.x * contentSize_.width,
				anchorPoint_.y * contentSize_.height);
	}

	public void setParent(CCNode parent) {
		parent_ = parent;
	}

	public List<CCNode> getChildren() {
		return children_;
	}

	public boolean isRunning() {
		return isRunning_;
	}

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder_);
	}

	/** A child added to a running node enters at once. */
	public CCNode addChild(CCNode child, int z) {
		insertChild(child, z);
		child.parent_ = this;
		if (isRunning_)
			child.onEnter();
		return this;
	}

	/** Tags are not kept: nothing looks a child up by its tag. */
	public CCNode addChild(CCNode child, int z, int tag) {
		return addChild(child, z);
	}

	/** After every child with the same or a lower z. */
	private void insertChild(CCNode child, int z) {
		child.zOrder_ = z;
		int i = 0;
		while (i < children_.size() && children_.get(i).zOrder_ <= z)
			i++;
		children_.add(i, child);
	}

	public void reorderChild(CCNode child, int z) {
		if (children_.remove(child))
			insertChild(child, z);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	/** The child exits if this node is running; cleanup also stops its actions and its children's. */
	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children_.contains(child))
			return;
		if (isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent_ = null;
		children_.remove(child);
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : new ArrayList<CCNode>(children_))
			removeChild(child, cleanup);
	}

	public void cleanup() {
		stopAllActions();
		for (CCNode child : new ArrayList<CCNode>(children_))
			child.cleanup();
	}

	/** Children enter first, then this node runs and its actions go on. */
	public void onEnter() {
		for (CCNode child : new ArrayList<CCNode>(children_))
			child.onEnter();
		isRunning_ = true;
		CCActionManager.sharedManager().resumeTarget(this);
	}

	/** This node's actions pause, then its children exit. */
	public void onExit() {
		CCActionManager.sharedManager().pauseTarget(this);
		isRunning_ = false;
		for (CCNode child : new ArrayList<CCNode>(children_))
			child.onExit();
	}

	/** Nothing is drawn. */
	public void draw(GL10 gl) {
	}

	/** The content rect in the parent's space. */
	public CGRect getBoundingBox() {
		CGAffineTransform t = nodeToParentTransform();
		CGPoint[] corners = { t.apply(0, 0), t.apply(contentSize_.width, 0),
				t.apply(0, contentSize_.height), t.apply(contentSize_.width, contentSize_.height) };
		float minX = corners[0].x, maxX = minX, minY = corners[0].y, maxY = minY;
		for (CGPoint p : corners) {
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxY = Math.max(maxY, p.y);
		}
		return CGRect.make(minX, minY, maxX - minX, maxY - minY);
	}

	/** Registers the action under this node and starts it; it advances while this node runs. */
	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, !isRunning_);
		return action;
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActions(this);
	}

	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action, this);
	}

	public CGAffineTransform nodeToParentTransform() {
		CGAffineTransform t = CGAffineTransform.identity();
		if (!relativeAnchorPoint_)
			t = t.translate(anchorPointInPixels_.x, anchorPointInPixels_.y);
		return t.translate(position_.x, position_.y)
				.rotate((float) -Math.toRadians(rotation_)).scale(scaleX_, scaleY_)
				.translate(-anchorPointInPixels_.x, -anchorPointInPixels_.y);
	}

	public CGAffineTransform parentToNodeTransform() {
		return nodeToParentTransform().invert();
	}

	public CGAffineTransform nodeToWorldTransform() {
		CGAffineTransform t = nodeToParentTransform();
		for (CCNode p = parent_; p != null; p = p.parent_)
			t = t.concat(p.nodeToParentTransform());
		return t;
	}

	public CGAffineTransform worldToNodeTransform() {
		return nodeToWorldTransform().invert();
	}

	public CGPoint convertToNodeSpace(CGPoint worldPoint) {
		return worldToNodeTransform().apply(worldPoint.x, worldPoint.y);
	}

	public CGPoint convertToWorldSpace(float x, float y) {
		return nodeToWorldTransform().apply(x, y);
	}

	/** Node space measured from the anchor point. */
	public CGPoint convertToNodeSpaceAR(float x, float y) {
		CGPoint p = convertToNodeSpace(CGPoint.ccp(x, y));
		return CGPoint.ccp(p.x - anchorPointInPixels_.x, p.y - anchorPointInPixels_.y);
	}

	public CGPoint convertToWorldSpaceAR(float x, float y) {
		return convertToWorldSpace(x + anchorPointInPixels_.x, y + anchorPointInPixels_.y);
	}
}
