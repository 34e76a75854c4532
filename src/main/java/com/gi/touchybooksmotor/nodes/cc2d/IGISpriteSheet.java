package com.gi.touchybooksmotor.nodes.cc2d;

import com.gi.touchybooksmotor.nodes.GINodeWrapper;

/**
 * Container accessors for sprite sheets; the getter is named containter.
 */
public interface IGISpriteSheet {

	public GINodeWrapper containter();

	public void setContainer(GINodeWrapper container);
}
