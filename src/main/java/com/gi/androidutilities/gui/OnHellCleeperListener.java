package com.gi.androidutilities.gui;

import android.view.View;

/**
 * Click listener that runs doSomethingDude once and then ignores clicks until unlockThatShit is
 * called, so a second tap cannot start the action twice. Each instance has its own lock.
 */
public abstract class OnHellCleeperListener implements View.OnClickListener, IOnHellCleeperListener {

	private boolean locked;

	@Override
	public void onClick(View v) {
		if (!locked) {
			locked = true;
			doSomethingDude();
		}
	}

	public abstract void doSomethingDude();

	@Override
	public void unlockThatShit() {
		locked = false;
	}

	@Override
	public void lockThatShit() {
		locked = true;
	}
}
