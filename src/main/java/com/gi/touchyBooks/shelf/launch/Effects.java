/*
 * Empty Activity that OptionsTabs uses as content for its sound-effects tab.
 */
package com.gi.touchyBooks.shelf.launch;

import android.app.Activity;

public class Effects extends Activity{
	
}
