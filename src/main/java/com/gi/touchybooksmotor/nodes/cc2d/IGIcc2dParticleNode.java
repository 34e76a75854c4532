package com.gi.touchybooksmotor.nodes.cc2d;

/**
 * A particle node; its members come from IGIcc2dNode and the particle system.
 */
public interface IGIcc2dParticleNode {

}
