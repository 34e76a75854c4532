package com.gi.touchyBooks.core;

import android.app.TabActivity;
import android.os.Bundle;

/**
 * Tab container screen; everything it shows comes from the R.layout.tabs layout.
 */
public class TouchyBooks extends TabActivity {
    /**
     * Called when the activity is first created.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tabs		
		setContentView(R.layout.tabs);
	}
}
