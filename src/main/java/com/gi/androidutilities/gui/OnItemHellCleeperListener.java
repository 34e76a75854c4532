package com.gi.androidutilities.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that runs doSomethingDude once and then ignores clicks until
 * unlockThatShit is called.
 */
public abstract class OnItemHellCleeperListener implements AdapterView.OnItemClickListener, IOnHellCleeperListener {

	private boolean locked;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!locked) {
			locked = true;
			doSomethingDude(parent, view, position, id);
		}
	}

	public abstract void doSomethingDude(AdapterView<?> parent, View view, int position, long id);

	@Override
	public void unlockThatShit() {
		locked = false;
	}

	@Override
	public void lockThatShit() {
		locked = true;
	}
}
