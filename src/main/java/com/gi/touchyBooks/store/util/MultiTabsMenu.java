package com.gi.touchyBooks.store.util;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.gi.androidutilitiesretro.CustomFragmentActivity;
import com.gi.touchyBooks.store.R;

/**
 * Base for the store tabs hosted in a TabActivity. The tab bar of the hosting activity works as a
 * menu: the MENU key hides it and shows it again.
 */
public abstract class MultiTabsMenu extends CustomFragmentActivity {

	/** The tab bar of the parent activity, found by getTabsContainerReference */
	protected View tabWidget;

	/**
	 * The subclasses set context to the parent activity before calling this, so the reference is
	 * taken here and not in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getTabsContainerReference();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && tabWidget != null) {
			boolean show = tabWidget.getVisibility() != View.VISIBLE;
			tabWidget.startAnimation(AnimationUtils.loadAnimation(this, show ? R.anim.show_menu : R.anim.hide_menu));
			tabWidget.setVisibility(show ? View.VISIBLE : View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finds the tab bar of the parent activity and keeps it in tabWidget.
	 */
	protected abstract void getTabsContainerReference();
}
