/*
 * Text label that can be attached to a GINodeWrapper. It ignores input-listening requests, and on
 * entering the scene it runs the label's own onEnter and then the container's, so the container
 * must be set beforehand.
 */
package com.gi.touchybooksmotor.nodes.cc2d;

import com.gi.touchybooksmotor.nodes.GINodeWrapper;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;

public class GITextNode extends CCLabel implements IGITextNode, IGIcc2dNode {

	private GINodeWrapper container;

	public GITextNode(CharSequence string, CGSize dimensions,
			TextAlignment alignment, String name, float size) {
		super(string, dimensions, alignment, name, size);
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
	public void onEnter() {
		super.onEnter();
		container.onEnter();
	}
}
