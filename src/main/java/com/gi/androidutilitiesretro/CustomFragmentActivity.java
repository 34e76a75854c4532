package com.gi.androidutilitiesretro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.gi.androidutilitiesretro.gui.AlertDialogFragmentManager;
import com.gi.androidutilitiesretro.gui.BasicDialogFragmentManager;

/**
 * Activity with overridden methods to correctly manage your dialogs if the activity is resumed when it has leaved the onPause method or you dismiss the dialog at the correct time in case of onPause.
 */
public abstract class CustomFragmentActivity extends FragmentActivity {
	/** The tag used in the fragment transaction */
	public static final String FRAGMENT_TAG = "dialog";

	/** The dialog fragment. */
	protected DialogFragment dialogFragment;

	/** The context */
	protected Context context;

	/**
	 * True between onResume and onSaveInstanceState. Committing a fragment transaction after the
	 * state is saved throws IllegalStateException, so dialogs are only shown inside this window.
	 */
	private boolean flag;
	/**
	 * Holds at most one pending id. A second showAsyncDialog while paused replaces the first.
	 */
	private Integer asyncDialog;
	private FragmentTransaction ft;

	@Override
	protected void onResume() {
		flag = true;
		super.onResume();

		// The pending dialog is shown once and cleared, so a later resume does not show it again.
		if(asyncDialog != null)
		{
			showDialog(asyncDialog);
			asyncDialog = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Dialogs are dismissed while transactions are still allowed. flag is then cleared, so
		// later requests are deferred or dropped.
		dismissCustomDialogs();
		flag = false;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Show the dialog asynchronisally:
	 * <li>Dialogs are shown when onResume method is executed</li>
	 * <li>If onResume is running the dialog is shown at this moment</li>
	 *
	 * @param id Identifier of the dialog
	 */
	protected void showAsyncDialog(int id) {
		if(flag)
			showDialog(id);
		else
			asyncDialog = id;
	}

	/**
	 * Show a basic dialog fragment
	 *
	 * @param titleId
	 *            The title id, could be null
	 * @param messageId
	 *            The message id, could be null
	 */
	protected void showBasicDialogFragment(Integer titleId, Integer messageId) {
		// Once the state is saved, a basic dialog is dropped, not queued.
		if(flag)
		{
			ft = getSupportFragmentManager().beginTransaction();
			// Only one dialog lives under FRAGMENT_TAG. A previous one is removed in the same
			// transaction, so dialogFragment always refers to the latest.
			Fragment prev = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
			if(prev != null)
				ft.remove(prev);
			ft.addToBackStack(null);

			// A null id leaves an empty title or message. context must be set by the subclass
			// before any show call.
			String title = "";
			String message = "";
			if(titleId != null)
				title = context.getResources().getString(titleId);
			if(messageId != null)
				message = context.getResources().getString(messageId);
			dialogFragment = BasicDialogFragmentManager.newInstance(context, title, message);
			dialogFragment.setCancelable(false);

			dialogFragment.show(ft, FRAGMENT_TAG);
		}
	}

	/**
	 * Shows an alert dialog fragment.
	 *
	 * @param id
	 * 			The dialog id
	 * @param titleId
	 *            The title id
	 * @param messageId
	 *            The message id
	 * @param ok
	 *            The ok button id, could be null
	 * @param cancel
	 *            The cancel button id, could be null
	 */
	protected void showAlertDialogFragment(Integer id, Integer titleId, Integer messageId, Integer ok, Integer cancel) {
		// This does not consult flag, so call it only while the activity is resumed.
		ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if(prev != null)
			ft.remove(prev);
		ft.addToBackStack(null);

		String title = "";
		String message = "";
		if(titleId != null)
			title = context.getResources().getString(titleId);
		if(messageId != null)
			message = context.getResources().getString(messageId);
		dialogFragment = AlertDialogFragmentManager.newInstance(context, id, title, message, ok, cancel);
		dialogFragment.setCancelable(false);

		dialogFragment.show(ft, FRAGMENT_TAG);
	}

	/**
	 * Dismiss all dialogs showed at this time. Override it if you want to call another dismiss method in custom dialogs.
	 */
	protected void dismissCustomDialogs() {
		try
		{
			if(dialogFragment != null)
				dialogFragment.dismiss();
		}
		catch(NullPointerException e)
		{
			//Nothing to do
		}
	}

	/**
	 * What to do when you click in the positive button
	 *
	 * @param id Identifier of the dialog
	 */
	public void doPositiveClick(int id) {
		// The default handlers only close the dialog. Subclasses override them to act on id.
		dismissCustomDialogs();
	}

	/**
	 * What to do when you click in the negative button
	 *
	 * @param id Identifier of the dialog
	 */
	public void doNegativeClick(int id) {
		dismissCustomDialogs();
	}

	/**
	 * Show a custom dialog fragment if you need more configuration of the dialog
	 *
	 * @param id Identifier of the dialog
	 * @return true, if dialog id exists
	 */
	abstract protected boolean showCustomDialog(int id);
}
