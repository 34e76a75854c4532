/*
 * Thin wrappers over android.util.Log, with v, d, i (plus I), w and e overloads for each level,
 * each gated by its own constant flag. With all five flags false, no call writes anything, though
 * callers still build their message strings before calling. The prefix overloads join prefix and
 * message with " - ": tag "AndroidMarket", prefix "BackgroundPurchaseObserver" and message "x" log
 * "BackgroundPurchaseObserver - x". The Throwable overloads put tr.toString() after the prefix and
 * also pass tr, so the stack trace is logged.
 */
package com.gi.androidutilities.util.log;

import android.util.Log;

/**
 * utilizar para mostar mensajes en el Log.
 *
 */
public class LogUtility {
	/**
	 * Setting a flag to true turns on every overload of that level.
	 */
	public static final boolean SHOW_VERBOSE = false;
	public static final boolean SHOW_DEBUG = false;
	public static final boolean SHOW_INFO = false;
	public static final boolean SHOW_WARN = false;
	public static final boolean SHOW_ERROR = false;
	
	public static void v(String tag, String prefix, String msg) {
		if (SHOW_VERBOSE) {
			Log.v(tag, prefix + " - " + msg);
		}
	}
	public static void v(String tag, String prefix, Throwable tr) {
		if (SHOW_VERBOSE) {
			Log.v(tag, prefix + " - " + tr.toString(), tr);
		}
	}
	public static void v(String tag, String msg) {
		if (SHOW_VERBOSE) {
			Log.v(tag, msg);
		}
	}
	
	public static void d(String tag, String prefix, String msg) {
		if (SHOW_DEBUG) {
			Log.d(tag, prefix + " - " + msg);
		}
	}
	public static void d(String tag, String prefix, Throwable tr) {
		if (SHOW_DEBUG) {			
			Log.d(tag, prefix + " - " + tr.toString(), tr);
		}
	}
	public static void d(String tag, String msg) {
		if (SHOW_DEBUG) {
			Log.d(tag, msg);
		}
	}
	
	public static void i(String tag, String prefix, String msg) {
		if (SHOW_INFO) {
			Log.i(tag, prefix + " - " + msg);
		}
	}
	public static void I(String tag, String prefix, Throwable tr) {
		if (SHOW_INFO) {
			Log.i(tag, prefix + " - " + tr.toString(), tr);
		}
	}
	public static void i(String tag, String msg) {
		if (SHOW_INFO) {
			Log.i(tag, msg);
		}
	}
	
	public static void w(String tag, String prefix, String msg) {
		if (SHOW_WARN) {
			Log.w(tag, prefix + " - " + msg);
		}
	}
	public static void w(String tag, String prefix, Throwable tr) {
		if (SHOW_WARN) {
			Log.w(tag, prefix + " - " + tr.toString(), tr);
		}
	}
	public static void w(String tag, String msg) {
		if (SHOW_WARN) {
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag, String prefix, String msg) {
		if (SHOW_ERROR) {
			Log.e(tag, prefix + " - " + msg);
		}
	}
	public static void e(String tag, String prefix, Throwable tr) {
		if (SHOW_ERROR) {
			Log.e(tag, prefix + " - " + tr.toString(), tr);
		}
	}
	public static void e(String tag, String msg) {
		if (SHOW_ERROR) {
			Log.e(tag, msg);
		}
	}	
}
