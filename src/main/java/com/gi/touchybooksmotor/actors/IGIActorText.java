/*
 * Marker type for text actors, which declares no methods.
 */
package com.gi.touchybooksmotor.actors;

public interface IGIActorText {
}
