/*
 * Tablet variant of the preferences screen that shows its progress messages in a dialog fragment
 * instead of the base class's managed dialogs. It inherits all other behaviour unchanged.
 */
package com.gi.touchyBooks.store;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.gi.androidutilities.gui.BasicDialogFragmentManager;

public class UserPreferencesTablet extends UserPreferences {
	
	/**
	 * The fragment shown last; dismissCustomDialog closes it whatever id it is given.
	 */
	protected DialogFragment dialogFragment;
		
	private static final String FRAGMENT_TAG = "dialog";
	
	@Override
	protected void showCustomDialog(int id){
		switch(id){
	        case PROGRESS_DIALOG_LOAD_LANGUAGE_LIST:
	        	this.showBasicDialogFragment(null, R.string.loading);
	        	break;
	        case PROGRESS_DIALOG_SERVER_SYNC:
	        	this.showBasicDialogFragment(R.string.progress_dialog_title_server_sync, R.string.progress_dialog_message_server_sync);
	        	break;
        }
		
	}

	@Override
	protected void dismissCustomDialog(int id){
		if(dialogFragment != null)
			dialogFragment.dismiss();
	}

	protected void showBasicDialogFragment(Integer titleId, Integer messageId) {
	    FragmentTransaction ft = this.getFragmentManager().beginTransaction();
	    // Removes any fragment still shown under the same tag, so only one dialog exists at a
	    // time.
	    Fragment prev = this.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);

	    String title = "";
	    String message = "";
	    
	    // A null id leaves the title or message empty; the loading dialog passes a null title.
	    if(titleId!= null){
	    	title = this.context.getResources().getString(titleId);
	    }
	    
	    if(messageId!= null){
	    	message = this.context.getResources().getString(messageId);
	    }
	    
	    dialogFragment = BasicDialogFragmentManager.newInstance(this.context, title, message);
	    dialogFragment.show(ft, FRAGMENT_TAG);
	}

}
