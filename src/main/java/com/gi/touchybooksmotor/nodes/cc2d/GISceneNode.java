/*
 * Acts as a scene-level color layer that passes cocos2d touch callbacks to the shared
 * GIInputRecognizer and sends recognized inputs back to its GINodeWrapper's owner. In onEnter it
 * registers itself as the recognizer's shake and touches delegate, then turns on listening in its
 * container. Each ccTouches callback splits the MotionEvent into UITouch objects and forwards them
 * for tracking while the container is still listening. The recognizer later calls inputRecognizer
 * with a GIInput, which reaches the owner only if the container is listening. setContainer must be
 * called before onEnter or any touch, since both paths dereference the container.
 */
package com.gi.touchybooksmotor.nodes.cc2d;

import android.view.MotionEvent;

import com.gi.touchybooksmotor.inputs.GIInput;
import com.gi.touchybooksmotor.inputs.GIInputRecognizer;
import com.gi.touchybooksmotor.inputs.UITouch;
import com.gi.touchybooksmotor.inputs.delegate.IGIInputRecognizerDelegate;
import com.gi.touchybooksmotor.nodes.GINodeWrapper;
import com.gi.touchybooksmotor.tools.Debug;

import java.util.List;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.types.ccColor4B;

public class GISceneNode extends CCColorLayer implements IGIcc2dNode,
		IGISceneNode, IGIInputRecognizerDelegate {

	private GINodeWrapper container;

	public GISceneNode(ccColor4B bgColor) {
		super(bgColor);
	}

	/**
	 * The no-argument constructor gives an opaque white background, with all four color components
	 * at 255.
	 */
	protected GISceneNode() {
		super(ccColor4B.ccc4(255, 255, 255, 255));
	}

	@Override
	public GINodeWrapper getContainer() {
		return container;
	}

	@Override
	public void setContainer(GINodeWrapper container) {
		this.container = container;
	}

	@Override
	public void setListenToInputsEnabled(Boolean listen) {
		// Only a false value is acted on here: it clears the shared recognizer's touches delegate,
		// so tracked touches stop reaching this scene.
		if (!listen) {
			GIInputRecognizer.sharedInputRecognizer().setTouchesDelegate(null);
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		container.onEnter();
		GIInputRecognizer.sharedInputRecognizer().setShakeDelegate(this);
		GIInputRecognizer.sharedInputRecognizer().setTouchesDelegate(this);
		container.setListenToInputs(true);
	}

	/*
	 * To support the Multi Touch
	 */

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		List<UITouch> touches = UITouch.getTouches(event);
		for (UITouch touch : touches) {
			// The flag is checked before every touch, so once the container stops listening, the
			// rest of the touches in this event are skipped.
			if (!this.getContainer().isListenToInputs())
				break;
			GIInputRecognizer.sharedInputRecognizer().beginTrackingTouch(touch);
		}
		// Returns true whether or not any touch was forwarded.
		return true;
	}

	long lastTouched = 0;
	long difference = 1000;

	private boolean pruebaIsTooSoon() {
		boolean ret = false;
		long actual = System.currentTimeMillis();
		if (lastTouched != 0) {
			long actualDiference = actual - lastTouched;
			if (actualDiference < difference) {
				Debug.d("pruebaIsTooSoon " + actualDiference);
				ret = true;

				lastTouched = actual;
			}
		} else
			lastTouched = actual;
		return ret;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		List<UITouch> touches = UITouch.getTouches(event);
		for (UITouch touch : touches) {
			if (!this.getContainer().isListenToInputs())
				break;
			GIInputRecognizer.sharedInputRecognizer().trackTouchMovement(touch);
		}
		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		List<UITouch> touches = UITouch.getTouches(event);
		for (UITouch touch : touches) {
			if (!this.getContainer().isListenToInputs())
				break;
			GIInputRecognizer.sharedInputRecognizer().endTrackingTouch(touch);
		}
		return true;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		List<UITouch> touches = UITouch.getTouches(event);
		for (UITouch touch : touches) {
			if (!this.getContainer().isListenToInputs())
				break;
			GIInputRecognizer.sharedInputRecognizer().cancelTrackingTouch(touch);
		}
		return true;
	}

	@Override
	public void inputRecognizer(GIInputRecognizer inputRecognizer,
			GIInput input) {
		if (container.isListenToInputs())
			container.getOwner().onInputReceived(input);
	}
}
