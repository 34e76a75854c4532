package com.gi.touchyBooks.shelf.launch;

import android.app.Activity;
import android.os.Bundle;

import com.gi.touchyBooks.shelf.R;

/**
 * Content of the help tab of OptionsTabs: a page that explains the options.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
