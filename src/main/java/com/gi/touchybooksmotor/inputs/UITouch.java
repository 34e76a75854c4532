package com.gi.touchybooksmotor.inputs;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One pointer of a MotionEvent, as a UITouch: its id (stable for the whole gesture), its position
 * in view pixels (y downwards) and the event time in ms.
 */
public class UITouch {
	private final int id;
	private final float x;
	private final float y;
	private final long timestamp;

	public UITouch(int id, float x, float y, long timestamp) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.timestamp = timestamp;
	}

	/**
	 * Down and up events give only the pointer that went down or up; moves and cancels give every
	 * pointer.
	 */
	public static List<UITouch> getTouches(MotionEvent event) {
		List<UITouch> touches = new ArrayList<UITouch>();
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) {
			for (int i = 0; i < event.getPointerCount(); i++) {
				touches.add(new UITouch(event.getPointerId(i), event.getX(i), event.getY(i), event.getEventTime()));
			}
		} else {
			int i = event.getActionIndex();
			touches.add(new UITouch(event.getPointerId(i), event.getX(i), event.getY(i), event.getEventTime()));
		}
		return touches;
	}

	public int getId() {
		return id;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
