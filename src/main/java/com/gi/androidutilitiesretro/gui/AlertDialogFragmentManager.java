package com.gi.androidutilitiesretro.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gi.androidutilitiesretro.CustomFragmentActivity;

/**
 * Title, message and button ids travel in the arguments Bundle; only context is held in a field.
 */
public class AlertDialogFragmentManager extends DialogFragment {
	private static final String CANCEL = "cancel";
	private static final String OK = "ok";
	private static final String MESSAGE = "message";
	private static final String TITLE = "title";
	private static final String ID = "id";
	/**
	 * Marks a missing button. newInstance leaves the key out for a null id, and getInt then
	 * returns -1, so that button is not added.
	 */
	private static final int NO_RES_VALUE = -1;

	private Context context;

	/**
	 * Instantiates a new alert dialog fragment manager.
	 *
	 * @param context the context
	 */
	private AlertDialogFragmentManager(Context context) {
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int id = getArguments().getInt(ID);
		String title = getArguments().getString(TITLE);
		String message = getArguments().getString(MESSAGE);
		int ok = getArguments().getInt(OK, NO_RES_VALUE);
		int cancel = getArguments().getInt(CANCEL, NO_RES_VALUE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog cannot be closed with Back. It closes through a button whose handler by
		// default calls dismissCustomDialogs.
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);

		if(ok != NO_RES_VALUE)
		{
			// The hosting activity must be a CustomFragmentActivity, or the cast throws
			// ClassCastException on click.
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					((CustomFragmentActivity) getActivity()).doPositiveClick(id);
				}
			});
		}
		if(cancel != NO_RES_VALUE)
		{
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					((CustomFragmentActivity) getActivity()).doNegativeClick(id);
				}
			});
		}

		return builder.create();
	}

	/**
	 * Method to avoid override the constructor.
	 *
	 * @param context the context of the current activity
	 * @param id the identifier
	 * @param title the title of the dialog
	 * @param message the message of the dialog
	 * @param ok the ok button text resource id, could be null if not needed
	 * @param cancel the cancel button text resource id, could be null if not needed
	 * @return the instance of the alert dialog fragment
	 */
	public static AlertDialogFragmentManager newInstance(Context context, Integer id, String title, String message, Integer ok, Integer cancel) {
		AlertDialogFragmentManager frag = new AlertDialogFragmentManager(context);
		Bundle args = new Bundle();
		args.putInt(ID, id);
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		if(ok != null)
		{
			args.putInt(OK, ok);
		}
		if(cancel != null)
		{
			args.putInt(CANCEL, cancel);
		}
		frag.setArguments(args);
		return frag;
	}
}
