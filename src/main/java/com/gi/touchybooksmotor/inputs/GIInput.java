package com.gi.touchybooksmotor.inputs;

import com.gi.touchybooksmotor.actors.GIActor;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.types.CGPoint;

/**
 * A struct like class that holds information about the interaction that is
 * taking place between the user and the screen
 */
public class GIInput implements IGIInput {

	/**
	 * Type codes double as indexes into sInputsDescription, so a new code must be added at the
	 * matching position there too.
	 */
	public final static int GI_INPUT_TYPE_UNKNOW = 0;
	public final static int GI_INPUT_TYPE_SHAKE_BEGIN = 1;
	public final static int GI_INPUT_TYPE_SHAKE_END = 2;
	public final static int GI_INPUT_TYPE_TAP = 3;
	public final static int GI_INPUT_TYPE_DRAGGING = 4;
	public final static int GI_INPUT_TYPE_DROP = 5;

	/** The owner of the touch that generated this input */
	private GIActor targetActor;

	/** Unique id of the touch that generated this input */
	private Integer touchId;

	/** The time at which the touch started */
	private long startTime;

	/** The time at which the touch finished */
	private long finishTime;

	/** The kind of input event that this struct represents */
	private int inputType;

	/** The list of CGPoints that the touch has traversed from time of first
	 * interaction till finish of touch
	 */
	private List<CGPoint> route;

	/** Whether or not one of the receivers has handled the input.
	 * Once the input has been handled it should be ignored
	 */
	private Boolean handled;

	/** The number of classes for which this input is meant */
	private Integer receiversCount;

	public static String[] sInputsDescription;

	/**
	 * Must run before inputTypeDescription is called, since until then the description array is
	 * null.
	 */
	public static void initialize() {
		sInputsDescription = new String[] { "Unknow", "ShakeBegin", "ShakeEnd",
				"Tap", "Dragging", "Drop" };
	}

	public static GIInput inputWithType(int type) {
		GIInput input = new GIInput(type);
		return input;
	}

	public GIInput() {
		this(GI_INPUT_TYPE_UNKNOW);
	}

	public GIInput(int type) {
		inputType = type;
		route = new ArrayList<CGPoint>();
		handled = false;

		// Shake inputs get Integer.MAX_VALUE receivers, so counting down never realistically
		// reaches zero; every other input is handled after one receiver.
		if (inputType == GI_INPUT_TYPE_SHAKE_BEGIN
				|| inputType == GI_INPUT_TYPE_SHAKE_END) {
			receiversCount = Integer.MAX_VALUE;
		} else {
			receiversCount = 1;
		}
	}

	public String inputTypeDescription() {
		return sInputsDescription[inputType];
	}

	@Override
	public void addRoutePoint(CGPoint point) {
		route.add(point);
	}

	/**
	 * Returns null on an empty route, as lastPoint does; pointAtIndex throws instead when the
	 * index is out of range.
	 */
	@Override
	public CGPoint originPoint() {
		CGPoint point = null;
		if (!route.isEmpty()) {
			point = route.get(0);
		}
		return point;
	}

	@Override
	public CGPoint lastPoint() {
		CGPoint point = null;
		if (!route.isEmpty()) {
			point = route.get(route.size() - 1);
		}
		return point;
	}

	@Override
	public CGPoint pointAtIndex(Integer index) {
		CGPoint point = route.get(index);
		return point;
	}

	/**
	 * A true argument counts one receiver and sets the flag only when the count reaches zero;
	 * false clears the flag but leaves the count as it is. Primitive arguments land here, while a
	 * Boolean argument goes to the other overload, which sets the flag directly.
	 */
	public void setHandled(boolean handled) {
		if (handled) {
			receiversCount--;

			if (receiversCount == 0) {
				this.handled = true;
			}

		} else {
			this.handled = handled;
		}
	}

	public GIActor getTargetActor() {
		return targetActor;
	}

	public void setTargetActor(GIActor targetActor) {
		this.targetActor = targetActor;
	}

	public Integer getTouchId() {
		return touchId;
	}

	public void setTouchId(Integer touchId) {
		this.touchId = touchId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public List<CGPoint> getRoute() {
		return route;
	}

	/**
	 * Replaces the list reference, so later addRoutePoint calls write into the list passed in.
	 */
	public void setRoute(List<CGPoint> route) {
		this.route = route;
	}

	public Integer getReceiversCount() {
		return receiversCount;
	}

	public void setReceiversCount(Integer receiversCount) {
		this.receiversCount = receiversCount;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public Boolean getHandled() {
		return handled;
	}

	public void setHandled(Boolean handled) {
		this.handled = handled;
	}
}
