/*
 * Base Activity that keeps a static pointer to the subclass instance most recently created or
 * resumed, plus a Handler made at that moment. Static helpers use this pointer to inflate views,
 * read the screen size, post runnables and start other activities without a Context argument.
 * Those helpers need a subclass to have passed through onCreate or onResume with no
 * clearActivityActual since; otherwise getActivityActual returns null and they throw
 * NullPointerException. A wake lock is taken in onResume and released in onPause through
 * WakeLockUtility. The changeActivity overloads pass strings as extras under the PARAM1 to PARAM5
 * keys, which the target activity reads with the same keys.
 */
package com.gi.androidutilities.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gi.androidutilities.util.lock.WakeLockUtility;

public class ActivityUtility extends Activity {
	public static final String TAG = "AndroidUtilities";
	/**
	 * It points at the last subclass that was created or resumed. clearActivityActual sets it to
	 * null, so a finished activity can be collected.
	 */
	private static ActivityUtility activityActual;	
	/**
	 * Replaced on each create or resume; the no-argument Handler binds to the calling thread's
	 * looper, which for lifecycle callbacks is the main thread.
	 */
	public static Handler handlerStatic;
	/**
	 * -1 marks the size as not yet read; the first getHeight or getWidth call loads both values.
	 */
	private static int height = -1;
	private static int width = -1;	
	
	/* Variables que se utilizan al pasar valores entre Activities
	 * Estás variables funcionan cuando el valor es un String
	 */
	public static String PARAM1 = "param1";
    public static String PARAM2 = "param2";
    public static String PARAM3 = "param3";
    public static String PARAM4 = "param4";
    public static String PARAM5 = "param5";
    
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // Both onCreate and onResume update the pointer, so it follows whichever subclass came to
        // the foreground last.
        actualizateActivityActual();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		actualizateActivityActual();
		WakeLockUtility.wakeLock(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		// Pairs with the wakeLock call in onResume, so the lock is only held while this activity
		// is resumed.
		WakeLockUtility.stopWakeLock(); 
	}
	
	public static Activity getActivityActual() {
		return activityActual;
	}
	
	public static void clearActivityActual() {
		activityActual = null;
	}
	
	private void actualizateActivityActual() {
		activityActual = this;		
		handlerStatic = new Handler();
	}

	/**
	 * Before any subclass has been created the handler is null and the runnable is dropped without
	 * notice.
	 */
	public static void postRunnable(Runnable runnable) {
		if (handlerStatic!=null){
			handlerStatic.post(runnable);
		}
	}
	
	/**
	 * inflate a View, and addView in viewToAdd
	 * @param resource - id del layout
	 */
	public static View inflateView(int resource, ViewGroup viewToAdd) {
		// Inflating with attachToRoot false returns the inflated view itself, which is then added
		// by hand; any exception from addView is swallowed and the view is still returned.
		LayoutInflater li = (LayoutInflater)getActivityActual().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    	    
	    View viewInflated = li.inflate(resource, viewToAdd, false);
	    try{
	    	viewToAdd.addView(viewInflated);
	    }catch (Exception e) {
			
		}
		return viewInflated;
	}
	
	public static void setLinks(TextView textView, String description){
		setLinks(textView, description, false);
	}
	
	/**
	 * En description se debe pasar código html, por ejemplo enlaces <a href='...'>texto</a>
	 */
	 public static void setLinks(TextView textView, String description, boolean textViewWithMoving){
		// The HTML is parsed into a Spanned and wrapped in a SpannableString; only when
		// textViewWithMoving is true is LinkMovementMethod installed, which is what lets taps on
		// the links be handled.
		textView.setLinksClickable(true);
		try{
			Spanned textSpan = Html.fromHtml( description );
	        SpannableString ss = new SpannableString(textSpan);
	        textView.setText(ss);
	        if (textViewWithMoving){
	        	textView.setMovementMethod(LinkMovementMethod.getInstance());	
	        }	        
		}catch (Exception e) {		
			e.printStackTrace();
		}
	 }
	 
	 /**
	  * duerme el thread actual
	  * @param timeSleep
	  */
	 public static void sleep(long timeSleep){
		 // Zero or negative times return at once; an interruption is printed and the method
		 // returns early.
		 if (timeSleep > 0){
			 try {
				Thread.sleep(timeSleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }
	 }

	public static Handler getHandlerStatic() {
		return handlerStatic;
	}

	public static void setHandlerStatic(Handler handlerStatic) {
		ActivityUtility.handlerStatic = handlerStatic;
	}
	
	/**
	 * retorna el alto del dispositivo en pixeles
	 */
	public static int getHeight() {
		// For example, the first call on a 1080 by 1920 portrait screen stores height 1920 and
		// width 1080; later calls return these cached values without reading the display again.
		if (height == -1){
			loadHeightAndWidthScreen();
		}
		return height;
	}	
	
	/**
	 * retorna el ancho del dispositivo en pixeles
	 */
	public static int getWidth() {
		if (width == -1){
			loadHeightAndWidthScreen();
		}
		return width;
	}
	
	private static void loadHeightAndWidthScreen(){		
		DisplayMetrics dm = new DisplayMetrics();
		// Reads from the current activity's default display, so a current activity must be set.
		getActivityActual().getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
	}
	
	private static Intent createIntent(Activity actualActivity, Class<?> toGo){
		Intent intent = new Intent();
		intent.setClass(actualActivity, toGo);
		return intent;
	}
	
	/**
	 * The static overloads start from the current activity, or from the given one when it is
	 * passed; the instance overloads call startActivity on this.
	 */
	public static void changeActivity(Class<?> toGo) {		
		Intent intent = createIntent(getActivityActual(), toGo);
		getActivityActual().startActivity(intent);
	}
	
	public static void changeActivity(Class<?> toGo, String param1) {		
		Intent intent = createIntent(getActivityActual(), toGo);
		intent.putExtra(PARAM1, param1);
		getActivityActual().startActivity(intent);
	}
	
	public static void changeActivity(Activity actualActivity, Class<?> toGo, String param1) {		
		Intent intent = createIntent(actualActivity, toGo);
		intent.putExtra(PARAM1, param1);
		actualActivity.startActivity(intent);
	}
	
	/**
	 * These instance overloads use actualActivity only to build the intent; startActivity is
	 * called on this instance.
	 */
	public void changeActivity(Activity actualActivity, Class<?> toGo, String param1, String param2) {		
		Intent intent = createIntent(actualActivity, toGo);
		intent.putExtra(PARAM1, param1);
		intent.putExtra(PARAM2, param2);
		startActivity(intent);
	}
	
	public void changeActivity(Activity actualActivity, Class<?> toGo, String param1, String param2, String param3) {		
		Intent intent = createIntent(actualActivity, toGo);
		intent.putExtra(PARAM1, param1);
		intent.putExtra(PARAM2, param2);
		intent.putExtra(PARAM3, param3);
		startActivity(intent);
	}
	
	public void changeActivity(Activity actualActivity, Class<?> toGo, String param1, String param2, String param3, String param4) {		
		Intent intent = createIntent(actualActivity, toGo);
		intent.putExtra(PARAM1, param1);
		intent.putExtra(PARAM2, param2);
		intent.putExtra(PARAM3, param3);
		intent.putExtra(PARAM4, param4);
		startActivity(intent);
	}
	
	public void changeActivity(Activity actualActivity, Class<?> toGo, String param1, String param2, String param3, String param4, String param5) {		
		Intent intent = createIntent(actualActivity, toGo);
		intent.putExtra(PARAM1, param1);
		intent.putExtra(PARAM2, param2);
		intent.putExtra(PARAM3, param3);
		intent.putExtra(PARAM4, param4);
		intent.putExtra(PARAM5, param5);
		startActivity(intent);
	}
	
}
