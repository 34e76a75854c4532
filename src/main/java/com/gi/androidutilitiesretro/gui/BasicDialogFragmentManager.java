package com.gi.androidutilitiesretro.gui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A progress dialog with a title and a message and no buttons, for activities that use the
 * support fragments. Title and message travel in the arguments Bundle.
 */
public class BasicDialogFragmentManager extends DialogFragment {
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getArguments().getString(TITLE));
		dialog.setMessage(getArguments().getString(MESSAGE));
		dialog.setIndeterminate(true);
		return dialog;
	}

	/**
	 * @param context the context of the current activity; the dialog uses the activity it is
	 *            shown in
	 */
	public static BasicDialogFragmentManager newInstance(Context context, String title, String message) {
		BasicDialogFragmentManager frag = new BasicDialogFragmentManager();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		frag.setArguments(args);
		return frag;
	}
}
