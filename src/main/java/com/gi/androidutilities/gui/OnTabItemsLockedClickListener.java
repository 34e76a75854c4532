package com.gi.androidutilities.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of tab listeners that are locked and unlocked together. Subclasses are singletons that
 * outlive their tab activity, so registering a listener of a new TabHost drops those of the old
 * one.
 */
public class OnTabItemsLockedClickListener {

	private final List<CustomTabLockedClickListener> tabListeners = new ArrayList<CustomTabLockedClickListener>();

	protected OnTabItemsLockedClickListener() {
	}

	public CustomTabLockedClickListener addCustomTabListener(CustomTabLockedClickListener tabListener) {
		if (!tabListeners.isEmpty() && tabListeners.get(0).getTabHost() != tabListener.getTabHost()) {
			tabListeners.clear();
		}
		tabListener.setGroup(this);
		tabListeners.add(tabListener);
		return tabListener;
	}

	public void lockAll() {
		for (CustomTabLockedClickListener tabListener : tabListeners) {
			tabListener.lock();
		}
	}

	public void unlockAll() {
		for (CustomTabLockedClickListener tabListener : tabListeners) {
			tabListener.unlock();
		}
	}
}
