package com.gi.touchyBooks.store;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Tablet variant with fixed layouts, where each contact is bound to its own LinearLayout.
 */
public class FollowUsTablet extends FollowUs {
	
	private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_us);
		setInterfaceElementsListeners();
	}
	
	@Override
	protected void onResume() {
		// Called on every resume to load the layout matching the current orientation, only if it
		// changed while paused or was never loaded.
		super.onResume();
		//Forzamos el evento onConfigurationChanged() por si hay cambio en la
		//configuración sin estar activa la Activity actual.
		if (getResources().getConfiguration().orientation != lastOrientation) {
			onConfigurationChanged(getResources().getConfiguration());
		}
	}
	
	/**
	 * Set the interface elements listener to all the interfaces e.g. portrait
	 * and landscape.
	 */
	private void setInterfaceElementsListeners() {
		
		// Cuando se lanza la actividad esta parece necesitar foco, pero el foco no está en
		// ninguno de sus elementos y no se gestiona. Solución parche: Asignar un foco a uno de los
		// layouts.

		((LinearLayout)findViewById(R.id.linearLayoutFacebook)).setFocusable(true);
		((LinearLayout)findViewById(R.id.linearLayoutFacebook)).setFocusableInTouchMode(true);
		((LinearLayout)findViewById(R.id.linearLayoutFacebook)).requestFocus();

		// Set the on click listener interfaces
		((LinearLayout)findViewById(R.id.linearLayoutFacebook)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// facebook and the other contacts are built in super.onCreate, before these
				// listeners exist.
				facebook.runAction();
			}
		});
		((LinearLayout)findViewById(R.id.linearLayoutTwitter)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				twitter.runAction();
			}
		});
		((LinearLayout)findViewById(R.id.LinearLayoutContact)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				contactUs.runAction();
			}
		});
		((LinearLayout)findViewById(R.id.linearLayourtShare)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tellAFriend.runAction();
			}
		});
		
		// On tablet the newsletter is only an input field, without the toggle used on phone.
		setNewsletterInputListeners((EditText)findViewById(R.id.editTextInputNewsletter));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		lastOrientation = newConfig.orientation;
		// setContentView replaces every view, so the listeners are attached again below. An
		// orientation other than landscape or portrait keeps the current layout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.follow_us_land);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.follow_us_port);
		}
		setInterfaceElementsListeners();
	}

}
