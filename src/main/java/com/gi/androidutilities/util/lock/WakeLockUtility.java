package com.gi.androidutilities.util.lock;

import java.lang.ref.WeakReference;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while an activity is in the foreground, through the window's
 * FLAG_KEEP_SCREEN_ON, so no permission is needed. Only the last activity holds the lock.
 */
public class WakeLockUtility {

	private static WeakReference<Activity> lockedActivity;

	/**
	 * Takes the lock for this activity; a lock held by another activity is released first.
	 */
	public static void wakeLock(Activity activity) {
		Activity current = lockedActivity != null ? lockedActivity.get() : null;
		if (current != activity) {
			stopWakeLock();
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			lockedActivity = new WeakReference<Activity>(activity);
		}
	}

	/**
	 * Releases the lock; does nothing when none is held.
	 */
	public static void stopWakeLock() {
		Activity current = lockedActivity != null ? lockedActivity.get() : null;
		if (current != null) {
			current.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		lockedActivity = null;
	}
}
