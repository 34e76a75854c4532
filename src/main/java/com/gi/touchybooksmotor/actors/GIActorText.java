/*
 * An empty text actor type implementing IGIActorText, with no members.
 */
package com.gi.touchybooksmotor.actors;

public class GIActorText implements IGIActorText {
}
