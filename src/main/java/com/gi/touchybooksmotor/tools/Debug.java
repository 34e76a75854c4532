/*
 * Logs each message prefixed with milliseconds since the previous call; the first call measures
 * from zero.
 */
package com.gi.touchybooksmotor.tools;

import android.util.Log;

public class Debug {
	static long lastTime;
	
	public static void d (String msg){
		long actualTime = System.currentTimeMillis();
		Log.d("tag", String.valueOf(actualTime - lastTime) + "-->" + msg);
		lastTime = actualTime;
	}
}
