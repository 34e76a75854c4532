/*
 * Contract for building a node wrapper from an integer type and a data map; the scene factory asks
 * for type 0.
 */
package com.gi.touchybooksmotor.factories;

import com.gi.touchybooksmotor.nodes.GINodeWrapper;

import java.util.HashMap;

public interface IGINodeFactory {
	GINodeWrapper nodeWithType(int type, HashMap<String, Object> nodeData);
}
