/*
 * Declares scaling of cocos2d points, sizes and rectangles between an origin and a destination
 * resolution.
 */
package com.gi.touchybooksmotor.managers;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public interface IGICoordinateScaler
{

	public void updateConversionScale(String originRes, String destinationRes);

	public CGPoint point(CGPoint pos);

	public CGSize size(CGSize size);

	public CGRect rect(CGRect rect);

}
