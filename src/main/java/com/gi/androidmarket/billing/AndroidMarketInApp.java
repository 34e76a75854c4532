package com.gi.androidmarket.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.gi.androidmarket.R;
import com.gi.androidmarket.billing.market.BillingService;
import com.gi.androidutilitiesretro.CustomFragmentActivity;

/**
 * Activity base for in-app billing: holds the handler and the billing service of its subclass,
 * and shows dialog 1 when the Market cannot be reached and dialog 2 when it does not support
 * billing.
 */
public abstract class AndroidMarketInApp extends CustomFragmentActivity {
	public static final int DIALOG_CANNOT_CONNECT_ID = 1;
	public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	protected Handler mHandler;
	protected BillingService mBillingService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		default:
			return null;
		}
	}

	/** The billing dialogs are shown through onCreateDialog only. */
	@Override
	protected boolean showCustomDialog(int id) {
		return false;
	}

	/** What the OK button of dialogs 1 and 2 does besides closing them; null does nothing more. */
	protected DialogInterface.OnClickListener getOnInAppConnectionFailedOrNotSupportedListerner() {
		return null;
	}

	private Dialog createDialog(int titleId, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
			.setMessage(messageId)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, getOnInAppConnectionFailedOrNotSupportedListerner())
			.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url))));
				}
			});
		return builder.create();
	}
}
