package com.gi.touchybooksmotor.actions;

import org.cocos2d.actions.base.CCAction;

/**
 * An action wrapper: a name and the cocos2d action built from its data.
 */
public interface IGIActionWrapper {

	public String getName();

	public void setName(String name);

	public CCAction getActionNode();

	public void setActionNode(CCAction cc2dAction);

	public void configureActionNode();
}
