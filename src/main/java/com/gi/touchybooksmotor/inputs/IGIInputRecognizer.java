/*
 * Contract for following a touch from begin through movement to end or cancel, looking up its
 * GIInput, and reporting recognized inputs.
 */
package com.gi.touchybooksmotor.inputs;

public interface IGIInputRecognizer {

	public void beginTrackingTouch(UITouch touch);

	public void trackTouchMovement(UITouch touch);

	public void endTrackingTouch(UITouch touch);

	public void cancelTrackingTouch(UITouch touch);

	public GIInput inputForTouch(UITouch touch);

	public GIInput trackedInfoForTouch(UITouch touch);

	public Integer keyForTouch(UITouch touch);

	public void inputRecognized(GIInput input);
}
