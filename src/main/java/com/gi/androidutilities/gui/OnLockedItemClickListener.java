package com.gi.androidutilities.gui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that runs doClick once and then ignores clicks until
 * unlock is called.
 */
public abstract class OnLockedItemClickListener implements AdapterView.OnItemClickListener, IOnLockedClickListener {

	private boolean locked;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!locked) {
			locked = true;
			doClick(parent, view, position, id);
		}
	}

	public abstract void doClick(AdapterView<?> parent, View view, int position, long id);

	@Override
	public void unlock() {
		locked = false;
	}

	@Override
	public void lock() {
		locked = true;
	}
}
