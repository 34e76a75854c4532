/*
 * Checks the lock rules of the locked click listeners: a listener runs its click, then ignores
 * further clicks until it is unlocked, and tab listeners added to a group lock together.
 * newTabHost builds a real TabHost, so each tab switch can be read back from getCurrentTab().
 */
package com.gi.androidutilities.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

@RunWith(RobolectricTestRunner.class)
public class LockedClickListenerTest {

	private int runs;

	@Test
	public void clickIsIgnoredUntilUnlocked() {
		OnLockedClickListener click = new OnLockedClickListener() {
			@Override
			public void doClick() {
				runs++;
			}
		};
		OnLockedItemClickListener itemClick = new OnLockedItemClickListener() {
			@Override
			public void doClick(AdapterView<?> parent, View view, int position, long id) {
				runs += 10;
			}
		};
		// Each first call runs and locks its listener, so the second call is ignored: 1 from click
		// plus 10 from itemClick gives 11.
		click.onClick(null);
		click.onClick(null);
		itemClick.onItemClick(null, null, 2, 2);
		itemClick.onItemClick(null, null, 2, 2);
		assertEquals(11, runs);

		click.unlock();
		itemClick.unlock();
		// After unlock each listener runs once more: 11 + 1 + 10 = 22.
		click.onClick(null);
		itemClick.onItemClick(null, null, 2, 2);
		assertEquals(22, runs);

		click.unlock();
		// lock() after unlock() leaves the click ignored, so runs stays 22.
		click.lock();
		click.onClick(null);
		assertEquals(22, runs);
	}

	@Test
	public void tabsLockAsAGroupUntilAllAreUnlocked() {
		TabHost tabHost = newTabHost(3);
		OnTabItemsLockedClickListener group = new OnTabItemsLockedClickListener();
		CustomTabLockedClickListener[] tabs = new CustomTabLockedClickListener[3];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = group.addCustomTabListener(new CustomTabLockedClickListener(tabHost, i));
		}

		// A click on the shown tab leaves the group unlocked.
		tabs[0].onClick(null);
		// Moving to another tab switches to tab 1 and locks the whole group.
		tabs[1].onClick(null);
		assertEquals(1, tabHost.getCurrentTab());

		// Until the shown tab unlocks the streets, no tab reacts.
		tabs[2].onClick(null);
		tabs[0].onClick(null);
		assertEquals(1, tabHost.getCurrentTab());

		// unlockAll reopens every tab, so the next click switches to tab 2.
		group.unlockAll();
		tabs[2].onClick(null);
		assertEquals(2, tabHost.getCurrentTab());
	}

	private static TabHost newTabHost(int tabCount) {
		final Context context = RuntimeEnvironment.getApplication();
		TabHost tabHost = new TabHost(context);
		LinearLayout layout = new LinearLayout(context);
		TabWidget tabWidget = new TabWidget(context);
		// TabHost.setup() looks up a TabWidget with id android.R.id.tabs and a FrameLayout with
		// android.R.id.tabcontent.
		tabWidget.setId(android.R.id.tabs);
		FrameLayout content = new FrameLayout(context);
		content.setId(android.R.id.tabcontent);
		layout.addView(tabWidget);
		layout.addView(content);
		tabHost.addView(layout);
		tabHost.setup();
		for (int i = 0; i < tabCount; i++) {
			tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(new View(context)).setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String tag) {
					return new View(context);
				}
			}));
		}
		return tabHost;
	}
}
