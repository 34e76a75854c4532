package com.gi.touchybooksmotor.nodes.cc2d;

/**
 * A sprite that draws its own interaction box; its members come from IGIcc2dNode.
 */
public interface IGISprite {

}
