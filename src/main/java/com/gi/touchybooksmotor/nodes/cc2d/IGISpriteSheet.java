package com.gi.touchybooksmotor.nodes.cc2d;

import com.gi.touchybooksmotor.nodes.GINodeWrapper;

/**
 * Container accessors for sprite sheets; the getter is getContainer, as GINodeWrapper looks it up.
 */
public interface IGISpriteSheet {

	public GINodeWrapper getContainer();

	public void setContainer(GINodeWrapper container);
}
