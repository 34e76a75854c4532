/*
 * Drives a single-item in-app purchase from an activity. onCreate builds the handler, the observer
 * and a BillingService bound to this activity, registers the observer with ResponseHandler and
 * asks whether billing is supported. Market replies reach the inner observer, which enables the
 * buy view when billing is supported. The observer also records in boughtAllowed whether the last
 * purchase request was accepted and passes each outcome to the abstract hooks that subclasses
 * implement. doInAppPurchase starts a purchase for the subclass's item id, and onDestroy
 * unregisters the observer before calling registerBackgroundPurchaseObserver.
 */
package com.gi.androidmarket.billing;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.gi.androidmarket.billing.db.PurchaseDatabase;
import com.gi.androidmarket.billing.market.BillingService;
import com.gi.androidmarket.billing.market.Consts;
import com.gi.androidmarket.billing.market.PurchaseObserver;
import com.gi.androidmarket.billing.market.ResponseHandler;
import com.gi.androidutilities.util.log.LogUtility;

public abstract class InAppBilling extends AndroidMarketInApp {

	protected boolean enableBuyButton;
	/**
	 * Set only by onRequestPurchaseResponse: true after RESULT_OK, false after any other code. A
	 * PURCHASED state change is forwarded to inAppPurchaseCompleted only while it is true;
	 * purchase states that arrive before a successful request in this instance are only logged.
	 */
	private boolean boughtAllowed;
	
	protected View mBuyView;

	public static final String LOG_PREFIX = "InAppBilling";
	public static final String DB_INITIALIZED = "db_initialized";

	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private String mPayloadContents = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();
		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		
		// setupWidgets runs before the support check, so a subclass can assign mBuyView here and
		// the observer can later enable it.
		setupWidgets();
		
		// Buying starts disabled; only onBillingSupported(true) sets enableBuyButton.
		enableBuyButton = false;
		boughtAllowed = false;

		// Check if billing is supported.
		ResponseHandler.register(mDungeonsPurchaseObserver);
		// The observer is registered before checkBillingSupported so the asynchronous support
		// reply has a receiver. A false return here means the request could not be sent and shows
		// dialog 1, while a later negative reply shows dialog 2.
		if (!mBillingService.checkBillingSupported()) {
			showDialog(1);
		}
	}

	protected abstract void setupWidgets();

	protected abstract void registerBackgroundPurchaseObserver();

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops Market responses from reaching this observer once the activity is
		// gone; the subclass hook then registers whatever should keep receiving purchase results.
		ResponseHandler.unregister(mDungeonsPurchaseObserver);
		this.registerBackgroundPurchaseObserver();
	}

	/**
	 * If we've never restored successfully, sends a restore request to Android Market to get
	 * the list of products that were already purchased but not downloaded to this device.
	 */
	private void restoreDatabase() {
		// Reads the flag that onRestoreTransactionsResponse writes after a RESULT_OK restore; with
		// the default false, a restore request is sent.
		boolean initialized = getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
		if (!initialized)
			mBillingService.restoreTransactions();
	}

	private class DungeonsPurchaseObserver extends PurchaseObserver {
		public DungeonsPurchaseObserver(Handler handler) {
			super(InAppBilling.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			LogUtility.i("AndroidMarket", "supported: " + supported);
			if (supported) {
				enableBuyButton = true;
				// mBuyView may be null if setupWidgets did not assign it; enableBuyButton still
				// records the support.
				if (mBuyView != null)
					mBuyView.setEnabled(true);
			} else {
				showDialog(2);
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseDatabase.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload, int notifiedID, String notifyId) {			
			LogUtility.i("AndroidMarket", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			if (developerPayload == null)
				LogUtility.i("AndroidMarket", LOG_PREFIX, itemId + " - " + purchaseState.toString());
			else
				LogUtility.i("AndroidMarket", LOG_PREFIX, itemId + " - " + purchaseState + "\n\t" + developerPayload);

			// Both conditions are required: a PURCHASED state completes the purchase only if the
			// last request response in this activity was RESULT_OK.
			if (purchaseState == PurchaseDatabase.PurchaseState.PURCHASED && boughtAllowed) {
				inAppPurchaseCompleted(notifiedID, notifyId);
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			LogUtility.d("AndroidMarket", request.mProductId + ": " + responseCode);
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				boughtAllowed = true;
				LogUtility.i("AndroidMarket", "purchase was successfully sent to server");
				LogUtility.i("AndroidMarket", LOG_PREFIX, request.mProductId + " - sending purchase request");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				// Cancellation and other failures both clear boughtAllowed, but only cancellation
				// calls inAppPurchaseCanceledByTheUser; any other non-OK code goes to
				// inAppPurchaseFailed.
				boughtAllowed = false;
				LogUtility.i("AndroidMarket", "user canceled purchase");
				LogUtility.i("AndroidMarket", LOG_PREFIX, request.mProductId + " - dismissed purchase dialog");
				inAppPurchaseCanceledByTheUser();
			} else {
				boughtAllowed = false;
				LogUtility.i("AndroidMarket", "purchase failed");				
				LogUtility.i("AndroidMarket", LOG_PREFIX, request.mProductId + " - request purchase returned " + responseCode);
				inAppPurchaseFailed();
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				LogUtility.d("AndroidMarket", "completed RestoreTransactions request");
				// The flag lives in this activity's private preferences and is written only on
				// RESULT_OK, so a failed restore leaves it false and restoreDatabase would send
				// the request again.
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			} else {
				LogUtility.d("AndroidMarket", "RestoreTransactions error: " + responseCode);
			}
		}
	}

	protected void doInAppPurchase() {
		LogUtility.d("AndroidMarket", "buying: " + getInAppItemName() + " sku: " + getInAppItemId());
		// A false return, meaning the request was not sent or the user is not eligible, shows
		// dialog 2; mPayloadContents is passed as the developer payload.
		if (!mBillingService.requestPurchase(getInAppItemId(), mPayloadContents)) {
			showDialog(2);
		}
	}

	protected abstract void inAppPurchaseFailed();

	protected abstract void inAppPurchaseCanceledByTheUser();

	protected abstract void inAppPurchaseCompleted(int notifiedID, String notifyId);

	protected abstract String getInAppItemId();

	protected abstract String getInAppItemName();
}
