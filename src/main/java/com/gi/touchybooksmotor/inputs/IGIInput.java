/*
 * Contract for recording an input's touch route, reading its points and naming its type.
 */
package com.gi.touchybooksmotor.inputs;

import org.cocos2d.types.CGPoint;

public interface IGIInput {

	public void addRoutePoint(CGPoint point);

	public CGPoint originPoint();

	public CGPoint lastPoint();

	public CGPoint pointAtIndex(Integer index);

	public String inputTypeDescription();
}
