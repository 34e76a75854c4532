/*
 * Hosts the book view, a GIEbookWindow, and drives its lifecycle, memory warnings and the back-key
 * exit flow. Subclasses supply the intent data, system name, sample flag and GUI overlay. onCreate
 * reads the intent first because the window is built from isInAsset and externalStoragePath. The
 * window pauses on pause and whenever the exit dialog opens, and resumes only on a focus gain when
 * nothing else claims the screen. Confirming exit shows a splash dialog while a background task
 * ends the window and purges textures, and then the activity finishes.
 */
package com.gi.touchyBooks.shelf.launch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.main.ActivityUtility;
import com.gi.libraryutility.util.sound.SimpleAudioEngine;
import com.gi.touchyBooks.analytics.TBCAnalyticsManager;
import com.gi.touchyBooks.core.TouchyBooksCache;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.shelf.R;
import com.gi.touchybooksmotor.managers.GISceneManager;
import com.gi.touchybooksmotor.managers.delegate.IGISceneManagerDelegate;
import com.gi.touchybooksmotor.views.GIEbookWindow;

import java.io.FileNotFoundException;
import java.util.Calendar;

import org.cocos2d.nodes.CCTextureCache;

public abstract class TouchyBooksLauncherApp extends ActivityUtility implements IGISceneManagerDelegate {

	public static final String TAG = "TouchyBooksLauncherApp";

	public static final String PUBLICATION_ID = "publicationId";
	public static final String PUBLICATION_NAME = "publicationName";
	public static final String IS_IN_ASSET = "isInAsset";
	public static final String EXTERNAL_STORAGE_PATH = "externalStoragePath";

	protected static final int ALERT_DIALOG_EXIT = 0;
	protected static final int ALERT_DIALOG_SPLASH = 1;

	protected static final int WIDTH_IPHONE_OPTIONS_BOOK = 71;
	protected static final int HEIGHT_IPHONE_OPTIONS_BOOK = 60;
	protected static final int WIDTH_IPAD_OPTIONS_BOOK = 158;
	protected static final int HEIGHT_IPAD_OPTIONS_BOOK = 133;

	/**
	 * Static so clearMemory and the dialog code can reach the running window; it is replaced on
	 * each onCreate.
	 */
	public static GIEbookWindow window;

	/**
	 * True from creation until the first onResume and again after each onPause; checked before
	 * resuming on focus.
	 */
	private boolean isPaused = true;

	protected boolean isInAsset;
	protected String externalStoragePath;
	protected String namePlistBook = "load.plist";

	public static String url_more_apps;
	/**
	 * Set when the exit splash is requested so the next focus change does not resume the book;
	 * onWindowFocusChanged clears it.
	 */
	protected boolean showDialogSplash=false;

	@Override
	protected void onStart() {
		super.onStart();
		TBCAnalyticsManager.sharedTBCAnalyticsManager().start(ActivityUtility.getActivityActual(), CoreConstants.STORE_ID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the window is built, because it sets the flag and path passed to the
		// constructor.
		this.getIntentInformation();

		try {

			window = new GIEbookWindow(this, namePlistBook, getActualSystem(), this.isInAsset, externalStoragePath) {

				@Override
				public void clearMemoryStore(){
					// Clears both the static and the instance cache of TouchyBooksCache when the
					// window asks for memory.
					TouchyBooksCache.cleanUpStatic();
					TouchyBooksCache.getInstance().cleanUp();
				}
				@Override
				public void onCreateBook(boolean changed, int l, int t, int r, int b) {
					// Overlay elements are loaded only when the layout bounds change, not on every
					// layout pass.
					if(changed){
						TouchyBooksLauncherApp.this.loadGUIElements(this,l,t,r,b);
					}
				}
			};
			window.setSample(this.isSample());

			setContentView(window);

			GISceneManager.sharedGISceneManager().setDelegate(this);

		} catch (FileNotFoundException e) {
			// When the window constructor throws FileNotFoundException, the activity finishes
			// without content.
			e.printStackTrace();
			finish();
		}

	}

	/**
	 * Get the needed information of the book with the values sent from the activity before.
	 */
	public abstract void getIntentInformation();

	/**
	 * Template that return if it is the sample or the all version
	 * @return true if it is the sample, false if it is the all version
	 */

	protected abstract boolean isSample();

	@Override
	protected void onPause() {
		super.onPause();

		window.pause();
		isPaused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		TBCAnalyticsManager.sharedTBCAnalyticsManager().end(this);
	}

	/**
	 * @return the system name passed to the GIEbookWindow
	 */
	public abstract String getActualSystem();

	/**
	 * Load the GUI elements needed
	 * @param ebookWindow Is the GIEbookWindow that will call the method
	 * @param l Left X value of the view
	 * @param t Top Y value of the view
	 * @param r Right X value of the view
	 * @param b Bottom Y value of the view
	 */
	public abstract void loadGUIElements(GIEbookWindow ebookWindow,int l, int t, int r, int b);


	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The window resumes only when no background music is playing, the exit dialog is absent
		// or hidden, no exit splash is pending, and the activity is focused and not paused.
		// Otherwise a pending splash flag is consumed here, so it blocks a single resume.
		if( !SimpleAudioEngine.sharedEngine().isBackgroundMusicPlaying() && ( (dialogExit == null)||(dialogExit!=null && !dialogExit.isShowing() ) ) && !showDialogSplash){

			if(hasFocus && !isPaused){
				window.resume();
			}
		}else{
			if(showDialogSplash){
				showDialogSplash=false;
			}
		}
	}

	@Override
	public void onLowMemory() {
		LogUtility.e(this.getClass().toString(), "Pasa por memory warning");
		super.onLowMemory();
		// After the memory warning is passed on, the window is ended.
		window.memoryWarning();
		window.end();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled =false;
		// Back always opens the exit dialog; every other key returns false without reaching super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			showDialog(ALERT_DIALOG_EXIT);
			handled =true;
		}

		return handled;
	}

	/**
	 * Actions to run before the exit splash is shown
	 */
	public abstract void doBeforeExit();

	@Override
	public void ebookExit() {

	}


	/**
	 * Listener of the Dialog Exit
	 */
	private class OnClickListenerDialogExit implements View.OnClickListener {

		public void onClick(View v) {
			if(v.getId()==R.id.LinearLayoutDialogExitYes){
				try{

					doBeforeExit();
					dismissDialog(ALERT_DIALOG_EXIT);

					// Set before showing the splash so the focus change it causes does not resume
					// the window.
					showDialogSplash = true;
					showDialog(ALERT_DIALOG_SPLASH);

				}catch (Throwable e) {
					e.printStackTrace();
				}
			} else{
				// "No" resumes the book that onPrepareDialog paused.
				window.resume();
				dismissDialog(ALERT_DIALOG_EXIT);
			}
		}
	}

	private Dialog dialogExit;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ALERT_DIALOG_EXIT:
			// Kept in a field so onWindowFocusChanged can tell whether it is showing. It is not
			// cancelable, so only its two buttons close it.
			dialogExit = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogExit.setContentView(R.layout.dialog_exit);

			LinearLayout linearLayoutYes=(LinearLayout)dialogExit.findViewById(R.id.LinearLayoutDialogExitYes);
			LinearLayout linearLayoutNo=(LinearLayout)dialogExit.findViewById(R.id.LinearLayoutDialogExitNo);

			linearLayoutYes.setOnClickListener(new OnClickListenerDialogExit());
			linearLayoutNo.setOnClickListener(new OnClickListenerDialogExit());
			dialogExit.setCancelable(false);

			dialog = dialogExit;
			break;
		case ALERT_DIALOG_SPLASH:

			final ImageView imageViewSplash =new ImageView(this);
			dialog = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// Teardown starts only once the splash is on screen.
					new AsyncTaskExitSplash().execute();
				}
			});
			dialog.setCancelable(false);
			dialog.setContentView(imageViewSplash);
			dialog.show();

			imageViewSplash.setId(75);
			imageViewSplash.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
			imageViewSplash.setImageResource(R.drawable.splash);
			imageViewSplash.setScaleType(ImageView.ScaleType.FIT_XY);

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case ALERT_DIALOG_EXIT:
			// onPrepareDialog runs on every showDialog, so the book pauses each time the dialog
			// opens. The panel then scales from 0 to full size around its center over 350 ms.
			window.pause();

			ScaleAnimation scalein = new ScaleAnimation(0,1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			scalein.setDuration(350);

			((View)dialog.findViewById(R.id.LinearLayoutLibro)).startAnimation(scalein);

			break;

		}
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Drops the static window and the utility's current-activity reference.
	 */
	public static void clearMemory(){
		window = null;
		ActivityUtility.clearActivityActual();
	}


	protected class AsyncTaskExitSplash extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Ends the window and purges the shared texture cache off the UI thread.
			window.end();
			CCTextureCache.purgeSharedTextureCache();
			return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so this loop holds that thread for about 2000
			// ms, polling every 100 ms. Only then is the splash dismissed and the current activity
			// finished.
			long t0=Calendar.getInstance().getTimeInMillis();
			long t1=t0+2000;

			while(t0 < t1){
				t0=Calendar.getInstance().getTimeInMillis();

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			dismissDialog(ALERT_DIALOG_SPLASH);
			ActivityUtility.getActivityActual().finish();
		}

	}
}
