package com.gi.androidutilities.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of tab listeners that are locked and unlocked together. Subclasses are singletons that
 * outlive their tab activity, so registering a listener of a new TabHost drops those of the old
 * one.
 */
public class OnTabItemsCleeperListener {

	private final List<CustomTabHellCleeperListener> tabListeners = new ArrayList<CustomTabHellCleeperListener>();

	protected OnTabItemsCleeperListener() {
	}

	public CustomTabHellCleeperListener addCustomTabListener(CustomTabHellCleeperListener tabListener) {
		if (!tabListeners.isEmpty() && tabListeners.get(0).getTabHost() != tabListener.getTabHost()) {
			tabListeners.clear();
		}
		tabListener.setGroup(this);
		tabListeners.add(tabListener);
		return tabListener;
	}

	public void lockTheStreets() {
		for (CustomTabHellCleeperListener tabListener : tabListeners) {
			tabListener.lockThatShit();
		}
	}

	public void unlockTheStreets() {
		for (CustomTabHellCleeperListener tabListener : tabListeners) {
			tabListener.unlockThatShit();
		}
	}
}
