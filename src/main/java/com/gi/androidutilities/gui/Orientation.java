/*
 * Pins the activity to its current orientation, landscape or portrait, and later hands the choice
 * back to the system.
 */
package com.gi.androidutilities.gui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class Orientation {

	/**
	 * Keeps the activity in the orientation it has now.
	 */
	public static void lockScreenRotation(Activity activity) {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// Any orientation other than landscape, including square or undefined, is locked as
			// portrait.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static void unlockScreenRotation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
