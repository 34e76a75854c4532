/*
 * Lets cocos2d node subclasses link to their GINodeWrapper and receive an input-listening toggle.
 */
package com.gi.touchybooksmotor.nodes.cc2d;

import com.gi.touchybooksmotor.nodes.GINodeWrapper;

public interface IGIcc2dNode {

	public GINodeWrapper getContainer();
	public void setContainer(GINodeWrapper container);
	public void setListenToInputsEnabled(Boolean listen);

}
