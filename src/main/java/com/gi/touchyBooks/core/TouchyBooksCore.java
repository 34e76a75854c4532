/*
 * A test screen whose buttons drive downloads and navigation. Two buttons start DownloadService
 * with a fixed download id and URL. One opens DownloadManager for a result, one fires an intent
 * with no target, and one opens the TouchyBooks tab activity. The class also defines app-wide
 * constants for paths and the default language, and static mutable fields for versions, language
 * and user id.
 */
package com.gi.touchyBooks.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gi.touchyBooks.core.download.DownloadManager;
import com.gi.touchyBooks.core.services.DownloadService;

import java.io.File;

public class TouchyBooksCore extends Activity {
	public final static int VIEW_DOWNLOAD_MANAGER = 1;
	public final static String TAG = "TouchyBooksCore";	
	public static final String LANGUAGE_SEPARATOR = "###";
	/**
	 * A JSON object with iso_code and name keys; wrapping it in a StringBuilder yields the same
	 * text as the literal.
	 */
	public static final String DEFAULT_LANGUAGE = new StringBuilder("{\"iso_code\":\"en\",\"name\":\"English\"}").toString();

	/**
	 * With "/" as the separator this is "/sdcard/".
	 */
	public final static String SDCARD_ROOT_PATH = new StringBuilder(File.separator).append("sdcard").append(File.separator).toString();
	/**
	 * SDCARD_ROOT_PATH already ends with a separator, so appending another gives
	 * "/sdcard//.TouchyBooks/" when the separator is "/".
	 */
	public static final String DOWNLOAD_PUBLICATION_PATH = new StringBuilder(SDCARD_ROOT_PATH).append(File.separator).append(".TouchyBooks").append(File.separator).toString();
	public static final String UNZIP_FOLDER = "unzip";
	public static final String ZIP_SEPARATOR = ".zip";
	
	/**
	 * A relative path, "unzip/" with a "/" separator; it has no root of its own.
	 */
	public static final String UNZIP_PUBLICATION_PATH = new StringBuilder(UNZIP_FOLDER).append(File.separator).toString();
	
	public static String touchyBooksVersion;
	public static String touchyBooksEngineVersion;
	public static String currentLanguage;
	public static String currentIsoCode;
	public static String userId;
	
	/**
	 * Captured so the anonymous listeners below can reach the activity; the casts to Activity rely
	 * on it being this activity.
	 */
	private Context context = this;

	private String downloadUrl_1 = "http://downloads.example/TB_test/lol.zip";
	private String downloadUrl_2 = "http://downloads.example/TB_test/lol.zip";

	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.core_test);

		Button b = (Button) findViewById(R.id.descara_240);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Each tap calls startService again; if the service is already running, Android
				// delivers this intent to the existing instance instead of creating a second one.
				Intent intent = new Intent(context, DownloadService.class);
				// Simulation of ids for testing
				intent.putExtra("download_id", 240L);
				intent.putExtra("downloadUrl", downloadUrl_1.toString());
				startService(intent);

			}
		});

		b = (Button) findViewById(R.id.descara_241);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(context, DownloadService.class);
				// Simulation of ids for testing
				intent.putExtra("download_id", 241L);
				intent.putExtra("downloadUrl", downloadUrl_2.toString());
				startService(intent);

			}
		});

		b = (Button) findViewById(R.id.goto_dmanager_button);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starting DownloadManager
				Intent intent = new Intent();
				// The result comes back through onActivityResult with request code
				// VIEW_DOWNLOAD_MANAGER.
				intent.setClass(context, DownloadManager.class);
				((Activity) context).startActivityForResult(intent, VIEW_DOWNLOAD_MANAGER);
			}
		});

		b = (Button) findViewById(R.id.goto_dugeons_button);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starting Dungeons...
				Intent intent = new Intent();
				// The intent names no action, class or component, so resolution can fail; the
				// catch keeps the tap from crashing the activity.
				try {
					((Activity) context).startActivityForResult(intent, VIEW_DOWNLOAD_MANAGER);
				} catch (ActivityNotFoundException e) {
					// No activity handles this intent
				}
			}
		});

		b = (Button) findViewById(R.id.goto_tabs_button);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starting tabs
				Intent intent = new Intent();
				// Started without a request code, so no result comes back from the tab activity.
				intent.setClass(context, TouchyBooks.class);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * Receiving activity result method
	 * 
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only delegates to the superclass; no request code, including VIEW_DOWNLOAD_MANAGER, is
		// handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
