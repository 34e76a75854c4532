/*
 * Builds a notification that opens the given activity when tapped. It adds the default sound, a
 * vibration pattern and a blinking green light, and it is removed once tapped.
 */
package com.gi.touchyBooks.core.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

public class NotificationBuilder {
	public static Notification BuildNotification(Context context, Class<?> OnclickIntent, int icon, String tickerText,
		long when, String contentTitle, String contentText) {

		final Intent notificationIntent = new Intent(context, OnclickIntent);
		// Request code 0 and flags 0 are used here.
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		final Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.defaults |= Notification.DEFAULT_SOUND;
		// The pattern alternates off and on times in milliseconds: wait 0, vibrate 100, pause 200,
		// vibrate 300.
		notification.vibrate = new long[] { 0, 100, 200, 300 };
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		// The LED stays on for 300 ms and off for 1000 ms.
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		return notification;
	}

}
