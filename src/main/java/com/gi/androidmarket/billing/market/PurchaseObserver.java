package com.gi.androidmarket.billing.market;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.gi.androidmarket.billing.db.PurchaseDatabase;
import com.gi.androidutilities.util.log.LogUtility;

/**
 * Receives the Market's answers for one activity. ResponseHandler hands them to the registered
 * observer; every callback runs on the observer's handler.
 */
public abstract class PurchaseObserver {
	protected final Activity mActivity;
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	/**
	 * A purchase changed state. startId and notificationId are what confirmNotifications needs once
	 * the item is delivered; notificationId is null for a restored purchase.
	 */
	public abstract void onPurchaseStateChange(PurchaseDatabase.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload, int startId, String notificationId);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	/** Opens the Market's checkout page in this activity's task. */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			LogUtility.e("AndroidMarket", "error starting the checkout page: " + e);
		}
	}

	void postPurchaseStateChange(final PurchaseDatabase.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload, final int startId, final String notificationId) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload, startId, notificationId);
			}
		});
	}
}
