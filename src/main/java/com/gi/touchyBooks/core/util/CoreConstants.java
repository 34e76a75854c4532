/*
 * Holds the app-wide constants: temporary storage paths built on ROOT_TEMP_PATH, preference file
 * names and mode, store identifiers and two mutable static values. Two lazy getters read STORE_ID
 * and whether SystemUtility reports a tablet. One derives a numeric device type and the other a
 * package prefix, and each caches its result in a public static field.
 */
package com.gi.touchyBooks.core.util;

import android.content.Context;

import com.gi.androidutilities.util.system.SystemUtility;

/**
 * La clase {@code CoreConstants} contiene las constantes compartidas de la
 * aplicación
 *
 */
public class CoreConstants {
	
	public static final String ROOT_TEMP_PATH = "/.TouchyBooks";
	/**
	 * The paths are nested under ROOT_TEMP_PATH, so this one resolves to
	 * "/.TouchyBooks/covers/mini".
	 */
	public static final String MINI_COVER_TEMP_PATH = ROOT_TEMP_PATH +  "/covers/mini";
	public static final String BANNER_TEMP_PATH = ROOT_TEMP_PATH +  "/banners";
	public static final String BANNER_EXTENSION = ".jpg";
	public static final String MEDIUM_COVER_EXTENSION = ".120x150.png";
	
	public static final String SHARED_PREFERENCES_PUBLICATION_VERSION = "Publication_Version_Preferences";
	public static final String SHARED_PREFERENCES_PUBLICATION_UNZIPPED = "Publication_Unzipped_Preferences";
	
	public static final String SHARED_PREFERENCES = "Shared_Preferences";
	public static final String PHONE_PREFERENCES = "com.gi.touchyBooks.phone_preferences";
	public static int SHARED_PREFERENCES_MODE = Context.MODE_PRIVATE;
	
	public static final String TBC_CATALOG_PUBLICATION_NOT_EXISTS = "2001";
	
	public static final String PREFIX_SD = "com.tb.sd";
	public static final String PREFIX_HD = "com.tb.hd";
	public static String STANDALONE_PREFIX = null;
	
	public static final String STORE_ID_KEY = "StoreIdKey";
	public static final int STORE_GOOGLE = 0;
	public static final int STORE_VERIZON = 1;
	public static final int STORE_DEFAULT_ID = -1;
	/**
	 * Both getters read STORE_ID only when their cache is still null, so it must be set before the
	 * first call. Changing it later has no effect unless the cached field is reset to null.
	 */
	public static Integer STORE_ID = STORE_GOOGLE;
	
	public static Integer ANDROID_DEVICE = null;
	
	/**
	 * Mapper for store and tablet types
	 */
	public static int getUserDeviceType() {
		// The value is computed once and reused. Only the two store ids below are mapped, so any
		// other STORE_ID leaves the field null.
		if (ANDROID_DEVICE == null) {
			switch (STORE_ID) {
			case STORE_GOOGLE:
			{
				// For the Google store a tablet gives 5 and a phone gives 6. The Verizon branch
				// gives 4 and 3.
				if (SystemUtility.isVersionTablet()) {
					ANDROID_DEVICE = 5;
				} else {
					ANDROID_DEVICE = 6;
				}
			} break;
			case STORE_VERIZON:
			{
				if (SystemUtility.isVersionTablet()) {
					ANDROID_DEVICE = 4;
				} else {
					ANDROID_DEVICE = 3;
				}
			} break;
			}
		}
		return ANDROID_DEVICE;
	}
	
	/**
	 * Mapper for prefixes
	 * @return prefijo de la aplicación según tienda y tipo de dispositivo
	 */
	public static String getStandalonePrefix() {
		// Both stores map the same way: a tablet gets PREFIX_HD ("com.tb.hd") and a phone gets
		// PREFIX_SD. An unmapped STORE_ID leaves the prefix null, and null is returned.
		if (STANDALONE_PREFIX == null) {
			switch (STORE_ID) {
			case STORE_GOOGLE:
			{
				if (SystemUtility.isVersionTablet()) {
					STANDALONE_PREFIX = PREFIX_HD;
				} else {
					STANDALONE_PREFIX = PREFIX_SD;
				}
			} break;
			case STORE_VERIZON:
			{
				if (SystemUtility.isVersionTablet()) {
					STANDALONE_PREFIX = PREFIX_HD;
				} else {
					STANDALONE_PREFIX = PREFIX_SD;
				}
			} break;
			}
		}
		return STANDALONE_PREFIX;
	}
	
	public static final int NOTIFICATION_PUB_DOWNLOAD_FINISHED = 1;
	
	public static final int MINIMUN_FREE_SPACE = 100;
}
