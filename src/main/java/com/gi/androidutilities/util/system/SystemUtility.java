package com.gi.androidutilities.util.system;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import com.gi.androidutilities.exception.SecureIdNotFoundException;

public class SystemUtility {

	/**
	 * True when the screen is large or bigger. It takes no context, so it reads the system
	 * configuration, which reflects the device's screen.
	 */
	public static boolean isVersionTablet() {
		Configuration configuration = Resources.getSystem().getConfiguration();
		int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The device's secure id (ANDROID_ID). It is stable across runs, so keys built from it read
	 * what earlier runs wrote.
	 */
	public static String getDeviceId(Activity activity) throws SecureIdNotFoundException {
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			throw new SecureIdNotFoundException("No secure id on this device");
		}
		return id;
	}

	/**
	 * Starts the installed application. A missing package throws NameNotFoundException; a
	 * package with no launcher activity throws ActivityNotFoundException.
	 */
	public static void openAplication(Context context, String packageName) throws NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		packageManager.getPackageInfo(packageName, 0);
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			throw new ActivityNotFoundException("No launcher activity in " + packageName);
		}
		context.startActivity(intent);
	}

	public static boolean isInstalled(Context context, String packageName) throws NameNotFoundException {
		return context.getPackageManager().getPackageInfo(packageName, 0) != null;
	}

	/**
	 * Asks the system to uninstall the package; the user confirms it there.
	 */
	public static void uninstallAplication(Context context, String packageName) throws NameNotFoundException {
		context.getPackageManager().getPackageInfo(packageName, 0);
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		context.startActivity(intent);
	}

	public static String getLanguagePhone() {
		return Locale.getDefault().getLanguage();
	}

	public static String getCountryPhone() {
		return Locale.getDefault().getCountry();
	}

	/**
	 * Null when the locale names no country with a currency.
	 */
	public static Currency getPhoneCurrency() {
		try {
			return Currency.getInstance(Locale.getDefault());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Names of the installed packages that start with prefix, or null when prefix is null.
	 */
	public static List<String> getPackageInstalledApps(Context context, String prefix) {
		if (prefix == null) {
			return null;
		}
		List<String> packages = new ArrayList<String>();
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			if (info.packageName.startsWith(prefix)) {
				packages.add(info.packageName);
			}
		}
		return packages;
	}
}
