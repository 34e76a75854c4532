package com.gi.touchybooksmotor.nodes.cc2d;

/**
 * The scene layer: its members come from IGIcc2dNode and IGIInputRecognizerDelegate.
 */
public interface IGISceneNode extends IGIcc2dNode {

}
