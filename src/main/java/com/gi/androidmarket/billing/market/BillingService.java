/*
 * Each request is an inner BillingRequest subclass that builds a Bundle for
 * IMarketBillingService.sendBillingRequest. If the binder is held, runRequest sends the request at
 * once; if not, it queues the request in the static pending list and binds, and onServiceConnected
 * drains that list. An OK answer with a request id stays in the static sent map until a
 * RESPONSE_CODE command removes it and delivers the final code. The binder, both collections and
 * the random source are static, so every instance shares them, whether an activity created it with
 * new or Android started it.
 */
package com.gi.androidmarket.billing.market;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.gi.androidmarket.billing.IBilling;
import com.gi.androidmarket.billing.db.PurchaseDatabase;
import com.gi.androidmarket.billing.market.Consts.ResponseCode;
import com.gi.androidutilities.util.log.LogUtility;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Market's billing service. Activities create it with new and setContext; Android
 * starts it with the commands of BillingReceiver. Requests wait until the Market's service is
 * bound; answers go to ResponseHandler. A purchase is never confirmed here: the observer confirms
 * it with confirmNotifications once the item is delivered.
 */
public class BillingService extends Service implements IBilling, ServiceConnection {
	/** Preferences where the ids of the items the Market restores are listed for the app's start. */
	private static final String RESTORING_PREFERENCES = "Resoring_Transactions_Preferences";

	/**
	 * Null means the next request must bind first; onServiceConnected sets it, and disconnection
	 * or a RemoteException clears it.
	 */
	private static IMarketBillingService mService;
	/**
	 * First in, first out; a request that fails to send stays at the head so the order is kept
	 * across a rebind.
	 */
	private static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Keyed by the request id of the Market's immediate answer; an id that never gets a
	 * RESPONSE_CODE stays here.
	 */
	private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** One request to the Market, run once its service is bound. */
	abstract class BillingRequest {
		/**
		 * Start id of the onStartCommand that created the request, or -1 for requests made from
		 * activities; runPendingRequests stops the service only for ids of 0 or more.
		 */
		private final int mStartId;
		/**
		 * Set only from an OK answer; on a refusal it keeps its default of 0.
		 */
		protected long mRequestId;

		public BillingRequest(int startId) {
			mStartId = startId;
		}

		public int getStartId() {
			return mStartId;
		}

		/** Sends the request, binding the Market's service first if needed; false if it cannot be bound. */
		public boolean runRequest() {
			if (runIfConnected()) {
				return true;
			}
			// Binding is asynchronous, so true here means only that the request is queued; it is
			// sent later from onServiceConnected.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		/**
		 * Sends the request if the service is bound. An OK answer waits for its RESPONSE_CODE
		 * broadcast under its request id; any other answer is handed on at once, as no broadcast
		 * follows it.
		 */
		public boolean runIfConnected() {
			if (mService == null) {
				return false;
			}
			try {
				Bundle response = mService.sendBillingRequest(makeRequest());
				ResponseCode responseCode = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
				LogUtility.d("AndroidMarket", getClass().getSimpleName() + " answered " + responseCode);
				if (responseCode == ResponseCode.RESULT_OK) {
					// If the id is missing it reads as the invalid -1, and the request is not
					// tracked, so no later responseCodeReceived reaches it.
					mRequestId = response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
					if (mRequestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID) {
						mSentRequests.put(mRequestId, this);
					}
					responseReceived(response);
				} else {
					responseCodeReceived(responseCode);
				}
				return true;
			} catch (RemoteException e) {
				LogUtility.w("AndroidMarket", "remote billing service crashed");
				// Dropping the binder makes the next runRequest bind again and makes
				// runPendingRequests rebind and keep the request queued.
				mService = null;
				return false;
			}
		}

		/**
		 * Subclasses start from makeRequestBundle so that the method, API version and package name
		 * are always present.
		 */
		protected abstract Bundle makeRequest();

		/** The immediate OK answer. */
		protected void responseReceived(Bundle response) {
		}

		/** The final answer: a broadcast RESPONSE_CODE, or an immediate refusal. */
		protected void responseCodeReceived(ResponseCode responseCode) {
		}

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}
	}

	class CheckBillingSupported extends BillingRequest {
		public CheckBillingSupported() {
			// -1 because an activity's request has no start id to stop; the same holds for
			// RequestPurchase and RestoreTransactions.
			super(-1);
		}

		@Override
		protected Bundle makeRequest() {
			return makeRequestBundle("CHECK_BILLING_SUPPORTED");
		}

		@Override
		protected void responseReceived(Bundle response) {
			// Support is judged from the immediate OK answer alone.
			ResponseHandler.checkBillingSupportedResponse(true);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(false);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String itemId, String developerPayload) {
			super(-1);
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected Bundle makeRequest() {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			return request;
		}

		@Override
		protected void responseReceived(Bundle response) {
			// With no checkout PendingIntent nothing is opened and the observer hears nothing
			// about this answer.
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			if (pendingIntent != null) {
				ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			}
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		/**
		 * Drawn once per object, so a request resent after a rebind carries the same nonce.
		 */
		final long mNonce = RANDOM.nextLong();

		public RestoreTransactions() {
			super(-1);
		}

		@Override
		protected Bundle makeRequest() {
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong(Consts.BILLING_REQUEST_NONCE, mNonce);
			return request;
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	class GetPurchaseInformation extends BillingRequest {
		final String[] mNotifyIds;

		public GetPurchaseInformation(int startId, String[] notifyIds) {
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected Bundle makeRequest() {
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			// Drawn inside makeRequest, so each send, including a resend after a rebind, carries a
			// new nonce.
			request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return request;
		}
	}

	class ConfirmNotifications extends BillingRequest {
		final String[] mNotifyIds;

		public ConfirmNotifications(int startId, String[] notifyIds) {
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected Bundle makeRequest() {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return request;
		}
	}

	public BillingService() {
		super();
	}

	/**
	 * Lets an instance created with new in an activity use getPackageName, bindService and
	 * getSharedPreferences through that activity's context; call it before any request.
	 */
	public void setContext(Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is offered, so clients reach this service only through startService or through
		// instances of their own.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent, startId);
		// NOT_STICKY: a killed process does not bring the service back with a null intent, so
		// handleCommand never gets one from a restart.
		return START_NOT_STICKY;
	}

	/** Runs a command of BillingReceiver. */
	public void handleCommand(Intent intent, int startId) {
		// An unknown action builds no request, so its start id is never passed to stopSelf here.
		String action = intent.getAction();
		if (Consts.ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
			// The start id matters only if the request must wait for the bind; a request sent at
			// once never stops the service.
			new GetPurchaseInformation(startId, new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) }).runRequest();
		} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			// No request to the Market here; the start id goes on to the observer, which needs it
			// for confirmNotifications.
			purchaseStateChanged(startId, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1);
			int responseCodeIndex = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal());
			// An out-of-range index maps to RESULT_ERROR; for example 9 gives RESULT_ERROR.
			checkResponseCode(requestId, ResponseCode.valueOf(responseCodeIndex));
		}
	}

	private boolean bindToMarketBillingService() {
		try {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			// The explicit package limits the bind to a service in the Market's own package.
			intent.setPackage(Consts.MARKET_PACKAGE_NAME);
			if (bindService(intent, this, Context.BIND_AUTO_CREATE)) {
				return true;
			}
			LogUtility.e("AndroidMarket", "could not bind to the Market's billing service");
		} catch (SecurityException e) {
			// bindService throws SecurityException when the app lacks permission to bind; the
			// request then counts as not sent.
			LogUtility.e("AndroidMarket", "security exception: " + e);
		}
		return false;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/** Tells the Market that these notifications were delivered, so it stops sending them. */
	public boolean confirmNotifications(int startId, String[] notifyIds) {
		return new ConfirmNotifications(startId, notifyIds).runRequest();
	}

	/**
	 * Hands each order of a PURCHASE_STATE_CHANGED broadcast on, with the notification id that
	 * confirms it, and lists its item in restoring_notify_ids for the app's start.
	 */
	private void purchaseStateChanged(int startId, String signedData) {
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			// If the orders array is missing, this counts as zero orders, so nothing is recorded
			// or reported.
			int count = orders == null ? 0 : orders.length();
			for (int i = 0; i < count; i++) {
				JSONObject order = orders.getJSONObject(i);
				// A missing productId or purchaseState throws JSONException and ends the loop:
				// earlier orders are already handed on, later ones are skipped.
				String productId = order.getString("productId");
				SharedPreferences prefs = getSharedPreferences(RESTORING_PREFERENCES, Context.MODE_PRIVATE);
				// Appends the id and a '#', so the value grows from an empty string to "a#" and
				// then "a#b#"; an item appears once per order, and nothing here clears the list.
				prefs.edit().putString("restoring_notify_ids", prefs.getString("restoring_notify_ids", "") + productId + "#").commit();
				// An unknown state becomes CANCELED, a missing orderId or payload becomes null,
				// and a missing purchaseTime becomes 0.
				ResponseHandler.purchaseResponse(this, PurchaseDatabase.PurchaseState.valueOf(order.getInt("purchaseState")), productId,
						order.optString("orderId", null), order.optLong("purchaseTime"), order.optString("developerPayload", null),
						startId, order.optString("notificationId", null));
			}
		} catch (JSONException e) {
			LogUtility.e("AndroidMarket", "bad purchase data: " + e);
		}
	}

	private void checkResponseCode(long requestId, ResponseCode responseCode) {
		// Removing the entry means a request id gets at most one final code; an unknown id such as
		// -1 is ignored.
		BillingRequest request = mSentRequests.remove(requestId);
		if (request != null) {
			request.responseCodeReceived(responseCode);
		}
	}

	/** Runs the requests that waited for the bind, then stops this service for their start ids. */
	private void runPendingRequests() {
		// Staying at -1 means no request with a start id ran, so the service is not stopped.
		int maxStartId = -1;
		BillingRequest request;
		while ((request = mPendingRequests.peek()) != null) {
			if (!request.runIfConnected()) {
				bindToMarketBillingService();
				// Returning leaves this request and all later ones queued in order, to be sent on
				// the next onServiceConnected.
				return;
			}
			mPendingRequests.remove();
			// For example, start ids -1, 3 and 5 give 5; stopSelf(5) stops the service only if 5
			// is its latest start id, so a newer command keeps it alive.
			maxStartId = Math.max(maxStartId, request.getStartId());
		}
		if (maxStartId >= 0) {
			stopSelf(maxStartId);
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		if (mService == null) {
			LogUtility.e("AndroidMarket", "no billing service behind " + name);
			return;
		}
		runPendingRequests();
	}

	public void onServiceDisconnected(ComponentName name) {
		// Requests made after this point queue and bind again; those already queued wait for the
		// next onServiceConnected.
		mService = null;
	}

	public void unbind() {
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// Not bound: nothing to do.
		}
	}
}
