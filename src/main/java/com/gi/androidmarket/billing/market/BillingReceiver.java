/*
 * Rewrites each of the Market's three broadcasts as an explicit intent for BillingService, copying
 * only the extras that handleCommand reads. A notify broadcast is renamed so that the service asks
 * the Market for the orders behind it. Any other action is logged and dropped without starting the
 * service.
 */
package com.gi.androidmarket.billing.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gi.androidutilities.util.log.LogUtility;

/**
 * Takes the Market's broadcasts (declared in the manifest) to BillingService as commands.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent command = new Intent(context, BillingService.class);
		if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			command.setAction(action);
			command.putExtra(Consts.INAPP_SIGNED_DATA, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		} else if (Consts.ACTION_NOTIFY.equals(action)) {
			// IN_APP_NOTIFY brings only a notification id and no order data, so it has to become a
			// request for the orders behind that id.
			command.setAction(Consts.ACTION_GET_PURCHASE_INFORMATION);
			command.putExtra(Consts.NOTIFICATION_ID, intent.getStringExtra(Consts.NOTIFICATION_ID));
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			command.setAction(action);
			// These defaults match those in handleCommand, so a missing request id ends as -1,
			// which matches no sent request, and a missing code ends as RESULT_ERROR.
			command.putExtra(Consts.INAPP_REQUEST_ID, intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
			command.putExtra(Consts.INAPP_RESPONSE_CODE, intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal()));
		} else {
			LogUtility.w("AndroidMarket", "unexpected action: " + action);
			return;
		}
		context.startService(command);
	}
}
