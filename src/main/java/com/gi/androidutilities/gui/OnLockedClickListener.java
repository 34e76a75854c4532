package com.gi.androidutilities.gui;

import android.view.View;

/**
 * Click listener that runs doClick once and then ignores clicks until unlock is
 * called, so a second tap cannot start the action twice. Each instance has its own lock.
 */
public abstract class OnLockedClickListener implements View.OnClickListener, IOnLockedClickListener {

	private boolean locked;

	@Override
	public void onClick(View v) {
		if (!locked) {
			locked = true;
			doClick();
		}
	}

	public abstract void doClick();

	@Override
	public void unlock() {
		locked = false;
	}

	@Override
	public void lock() {
		locked = true;
	}
}
