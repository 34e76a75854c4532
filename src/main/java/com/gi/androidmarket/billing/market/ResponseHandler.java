package com.gi.androidmarket.billing.market;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gi.androidmarket.billing.db.PurchaseDatabase;
import com.gi.androidutilities.util.log.LogUtility;

/**
 * Hands the Market's answers from BillingService to the one registered PurchaseObserver, posting
 * each to the observer's handler. With no observer registered an answer is only logged, and a
 * purchase stays unconfirmed so the Market notifies it again.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	/** The last registration wins; null leaves no observer. */
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer(String answer) {
		if (sPurchaseObserver == null) {
			LogUtility.d("AndroidMarket", "no observer for " + answer);
		}
		return sPurchaseObserver;
	}

	static void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver observer = observer("billing supported: " + supported);
		if (observer != null) {
			observer.mHandler.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		PurchaseObserver observer = observer("the checkout page");
		if (observer != null) {
			observer.startBuyPageActivity(pendingIntent, intent);
		}
	}

	/**
	 * Records the order in the purchase database, then hands the new state with the item's quantity
	 * to the observer.
	 */
	static void purchaseResponse(Context context, PurchaseDatabase.PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String developerPayload, int startId, String notificationId) {
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity;
		try {
			quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		} finally {
			db.close();
		}
		PurchaseObserver observer = observer(productId + " " + purchaseState);
		if (observer != null) {
			observer.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload, startId, notificationId);
		}
	}

	static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = observer(request.mProductId + ": " + responseCode);
		if (observer != null) {
			observer.mHandler.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = observer("restore: " + responseCode);
		if (observer != null) {
			observer.mHandler.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}
}
