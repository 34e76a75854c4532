/*
 * Handles purchase callbacks for a billing flow that runs without user interaction. Only
 * onPurchaseStateChange does work: it stores the item id, start id and notification id, logs the
 * state, and on PURCHASED asks the subclass to deliver the item through deliverPurchase. When
 * delivery returns true, the stored ids are confirmed through a new BillingService bound to the
 * inherited activity. The other callbacks are left empty.
 */
package com.gi.androidmarket.billing.market.bg;

import android.app.Activity;
import android.os.Handler;

import com.gi.androidmarket.billing.db.PurchaseDatabase;
import com.gi.androidmarket.billing.market.BillingService;
import com.gi.androidmarket.billing.market.Consts;
import com.gi.androidmarket.billing.market.PurchaseObserver;
import com.gi.androidutilities.util.log.LogUtility;

public abstract class BackgroundPurchaseObserver extends PurchaseObserver {
	public static final String LOG_PREFIX = "BackgroundPurchaseObserver";
	protected String itemId;
	private String notificationId;
	private int startId;
	
	protected BackgroundPurchaseObserver(Activity activity, Handler handler) {
		super(activity, handler);		
	}

	@Override
	public void onBillingSupported(boolean supported) {		
	}

	@Override
	public void onPurchaseStateChange(PurchaseDatabase.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload, int startId, String notificationId) {
		// These fields are set before delivery and confirmation run, because confirmBgNotification
		// reads them back through the getters; each callback overwrites the previous values.
		this.itemId = itemId;
		this.startId = startId;
		this.notificationId = notificationId;
		LogUtility.i("AndroidMarket", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
		
		if (developerPayload == null) {
			LogUtility.i("AndroidMarket", LOG_PREFIX, itemId + " - " + purchaseState.toString());
		} else {
			LogUtility.i("AndroidMarket", LOG_PREFIX, itemId + " - " + purchaseState + "\n\t" + developerPayload);
		}
		
		if (purchaseState == PurchaseDatabase.PurchaseState.PURCHASED) {
			boolean delivered = deliverPurchase();
			confirmBgNotification(delivered);
		}
	}
	
	protected abstract boolean deliverPurchase();
	
	/**
	 * When delivery reports false, no confirmation is sent.
	 */
	private void confirmBgNotification(boolean iResult) {
		if (iResult) {
			final BillingService mBillingService = new BillingService();
			mBillingService.setContext(mActivity);
			mBillingService.confirmNotifications(getStartId(), getNotificationId());
		}
	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {		
	}

	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
	}

	public int getStartId() {
		return startId;
	}

	/**
	 * Wraps the single stored id in a one-element array, the form confirmNotifications takes here.
	 */
	public String[] getNotificationId() {
		String[] aux = { notificationId };
		return aux;
	}
}
