/*
 * Stand-in for the Flurry analytics agent, a service that cannot be had here. It sends nothing:
 * it counts the sessions and events it is told about, keeps the open timed events in memory, and
 * writes each one to the log under the tag "FlurryAgent", so a run shows what the app reported.
 */
package com.flurry.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static String apiKey;
	private static int openSessions;
	private static int eventsLogged;
	private static final List<String> openTimedEvents = new ArrayList<String>();

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String key) {
		apiKey = key;
		openSessions++;
		Log.i(TAG, "session started with key " + key + ", open sessions: " + openSessions);
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
		Log.i(TAG, "session ended, key " + apiKey + ", open sessions: " + openSessions);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters, false);
	}

	public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		eventsLogged++;
		if (timed) {
			openTimedEvents.add(eventId);
		}
		Log.i(TAG, (timed ? "timed event " : "event ") + eventId + " " + new HashMap<String, String>(parameters)
				+ ", events logged: " + eventsLogged);
	}

	public static synchronized void endTimedEvent(String eventId) {
		boolean wasOpen = openTimedEvents.remove(eventId);
		Log.i(TAG, "timed event ended: " + eventId + (wasOpen ? "" : " (none open under this name)"));
	}
}
