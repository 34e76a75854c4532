package com.gi.touchybooksmotor.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The book's root view: a FrameLayout, so its children (the GL view, the options button) are
 * placed by gravity. Shakes are not detected (ShakeDispatcher is empty).
 */
public class ShakeEnabledUIWindow extends FrameLayout implements IShakeEnabledUIWindow {

	public ShakeEnabledUIWindow(Context context) {
		super(context);
	}
}
