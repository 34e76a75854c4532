package com.gi.androidutilities.gui;

import android.widget.TabHost;

/**
 * Click listener of one tab view. A click on another tab locks every tab of its group and shows
 * that tab; the activity of the tab unlocks the group when it resumes. A click on the tab that
 * is already shown changes nothing, so it leaves the tabs unlocked.
 */
public class CustomTabLockedClickListener extends OnLockedClickListener {

	private final TabHost tabHost;
	private final int index;
	private OnTabItemsLockedClickListener group;

	public CustomTabLockedClickListener(TabHost tabHost, int index) {
		this.tabHost = tabHost;
		this.index = index;
	}

	@Override
	public void doClick() {
		if (index == tabHost.getCurrentTab()) {
			unlock();
			return;
		}
		if (group != null) {
			group.lockAll();
		}
		tabHost.setCurrentTab(index);
	}

	void setGroup(OnTabItemsLockedClickListener group) {
		this.group = group;
	}

	TabHost getTabHost() {
		return tabHost;
	}
}
