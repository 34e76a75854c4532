package com.gi.touchybooksmotor.nodes.cc2d;

/**
 * A text (label) node; its members come from IGIcc2dNode.
 */
public interface IGITextNode {

}
