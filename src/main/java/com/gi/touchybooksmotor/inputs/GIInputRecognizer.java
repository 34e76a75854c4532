/*
 * Turns raw touches into GIInput events and hands them to one of two delegates. Each touch's input
 * is kept by touch id from beginTrackingTouch until an end, a cancel or a final report removes it,
 * so the same GIInput is updated and reported again as the finger moves. A touch moves from TAP on
 * touch-down to DRAGGING on movement to DROP on lift, while shake types go to the shake delegate
 * instead.
 */
package com.gi.touchybooksmotor.inputs;

import android.util.Log;

import com.gi.touchybooksmotor.inputs.delegate.IGIInputRecognizerDelegate;
import com.gi.touchybooksmotor.managers.cc2d.GIDirector;

import java.util.HashMap;

import org.cocos2d.types.CGPoint;

/**
 * Singleton class in charge of recognizing user input and notifying
 * whatever object is in charge of dealing with the interaction.
 * 
 * This class implements IShakeEventListenerProtocol
 * 
 */
public class GIInputRecognizer implements IGIInputRecognizer,
		IShakeEventListenerProtocol {

	private static GIInputRecognizer sharedInputRecognizer;

	private IGIInputRecognizerDelegate shakeDelegate;
	private IGIInputRecognizerDelegate touchesDelegate;

	/**
	 * Inputs still in progress, keyed by touch id; an entry leaves on end, on cancel, or when an
	 * input whose type is not TAP or DRAGGING is reported.
	 */
	private HashMap<Integer, GIInput> trackingTouches;

	public static GIInputRecognizer sharedInputRecognizer() {
		if (sharedInputRecognizer == null) {
			sharedInputRecognizer = new GIInputRecognizer();
		}
		return sharedInputRecognizer;
	}

	public GIInputRecognizer() {
		ShakeDispatcher dispatcher = ShakeDispatcher.sharedInstance();
		dispatcher.addShakeListener(this.getClass());

		trackingTouches = new HashMap<Integer, GIInput>();
	}

	@Override
	public void beginTrackingTouch(UITouch touch) {
		// A touch id already in the map is ignored, so a repeated begin neither restarts nor
		// re-reports its input.
		GIInput info = trackedInfoForTouch(touch);
		if (info == null) {
			Integer key = keyForTouch(touch);
			CGPoint point = GIDirector.sharedGIDirector().convertToGL(
					CGPoint.ccp(touch.getX(), touch.getY()));
			GIInput input = GIInput.inputWithType(GIInput.GI_INPUT_TYPE_TAP);
			input.setStartTime(touch.getTimestamp());
			input.setTouchId(key);
			input.addRoutePoint(point);

			// The new TAP is reported at once on touch-down and then stored, since inputRecognized
			// keeps TAP inputs tracked.
			inputRecognized(input);

			trackingTouches.put(key, input);
		}
	}

	@Override
	public void trackTouchMovement(UITouch touch) {

		GIInput info = trackedInfoForTouch(touch);
		if (info != null) {

			// Clears the handled flag so receivers treat this update as unhandled again.
			info.setHandled(false);

			CGPoint point = GIDirector.sharedGIDirector().convertToGL(
					CGPoint.ccp(touch.getX(), touch.getY()));
			info.addRoutePoint(point);

			// The first movement only turns TAP into DRAGGING without a report; each later
			// movement reports the same DRAGGING input with its longer route. Example: down, move,
			// move gives a TAP report and then one DRAGGING report.
			if (info.getInputType() == GIInput.GI_INPUT_TYPE_TAP) {
				info.setInputType(GIInput.GI_INPUT_TYPE_DRAGGING);

			} else if (info.getInputType() == GIInput.GI_INPUT_TYPE_DRAGGING) {
				inputRecognized(info);

			}
		}
	}

	@Override
	public void endTrackingTouch(UITouch touch) {
		GIInput info = trackedInfoForTouch(touch);

		if (info != null) {
			info.setHandled(false);

			// A tap lifted without moving also becomes DROP, and inputRecognized then removes the
			// DROP input from the map.
			if (info.getInputType() == GIInput.GI_INPUT_TYPE_DRAGGING
					|| info.getInputType() == GIInput.GI_INPUT_TYPE_TAP) {
				info.setInputType(GIInput.GI_INPUT_TYPE_DROP);

			}
			if (info.getInputType() != GIInput.GI_INPUT_TYPE_UNKNOW) {
				inputRecognized(info);

			} else {
				// An UNKNOW input leaves the map without any delegate being told.
				trackingTouches.remove(info.getTouchId());
			}
		}
	}

	@Override
	public void cancelTrackingTouch(UITouch touch) {
		GIInput info = trackedInfoForTouch(touch);

		if (info != null) {
			// Cancelling drops the input without notifying a delegate.
			trackingTouches.remove(touch.getId());

		} else {
			Log.e(GIInputRecognizer.class.getSimpleName(),
					"Touch wasn't being tracked");
		}
	}

	@Override
	public GIInput inputForTouch(UITouch touch) {
		GIInput info = trackedInfoForTouch(touch);
		if (info == null) {
			Log.e(GIInputRecognizer.class.getSimpleName(),
					"Touch wasn't being tracked");
		}
		return info;
	}

	@Override
	public GIInput trackedInfoForTouch(UITouch touch) {
		GIInput info = null;
		if (touch != null) {
			info = trackingTouches.get(touch.getId());
		}
		return info;
	}

	@Override
	public Integer keyForTouch(UITouch touch) {
		Integer key = null;
		if (touch != null) {
			key = touch.getId();
		}
		return key;
	}

	@Override
	public void inputRecognized(GIInput input) {
		IGIInputRecognizerDelegate delegate;

		if (GIInput.GI_INPUT_TYPE_SHAKE_BEGIN == input.getInputType()
				|| GIInput.GI_INPUT_TYPE_SHAKE_END == input.getInputType()) {
			delegate = shakeDelegate;
		} else {
			delegate = touchesDelegate;
		}

		// Throws NullPointerException if the chosen delegate has not been set.
		delegate.inputRecognizer(this, input);

		// Only TAP and DRAGGING stay tracked for later updates; shake inputs with no touch id skip
		// the removal.
		if (input.getInputType() != GIInput.GI_INPUT_TYPE_TAP
				&& input.getInputType() != GIInput.GI_INPUT_TYPE_DRAGGING) {
			if (input.getTouchId() != null) {
				trackingTouches.remove(input.getTouchId());
			}
		}
	}

	/**
	 * The next sharedInputRecognizer call builds a new instance with an empty map and no
	 * delegates.
	 */
	public static void end() {
		sharedInputRecognizer = null;
	}

	public IGIInputRecognizerDelegate getShakeDelegate() {
		return shakeDelegate;
	}

	public void setShakeDelegate(IGIInputRecognizerDelegate shakeDelegate) {
		this.shakeDelegate = shakeDelegate;
	}

	public IGIInputRecognizerDelegate getTouchesDelegate() {
		return touchesDelegate;
	}

	public void setTouchesDelegate(IGIInputRecognizerDelegate touchesDelegate) {
		this.touchesDelegate = touchesDelegate;
	}
}
