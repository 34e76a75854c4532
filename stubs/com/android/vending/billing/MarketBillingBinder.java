/*
 * Stand-in for the Android Market's billing service (the binder behind
 * com.android.vending.billing.MarketBillingService.BIND): the Market app is not available here.
 * It answers unpaid: billing is supported, every purchase request is cancelled by the user, a
 * restore succeeds with no items, and nothing is ever bought. Answers that the Market gives later
 * go out as its broadcasts (com.android.vending.billing.RESPONSE_CODE) to the requesting package.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MarketBillingBinder extends IMarketBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_DEVELOPER_ERROR = 5;

	protected final Context mContext;
	private long mLastRequestId;

	/** context sends the broadcasts. */
	public MarketBillingBinder(Context context) {
		mContext = context;
	}

	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			return answer(RESULT_OK);
		}
		if ("REQUEST_PURCHASE".equals(method)) {
			// The buyer leaves the checkout at once: no checkout page, no order.
			return answer(RESULT_USER_CANCELED);
		}
		if ("RESTORE_TRANSACTIONS".equals(method)) {
			// Nothing was ever bought, so no PURCHASE_STATE_CHANGED precedes the final answer.
			Bundle answer = answer(RESULT_OK);
			long requestId = nextRequestId();
			answer.putLong("REQUEST_ID", requestId);
			sendResponseCode(packageName, requestId, RESULT_OK);
			return answer;
		}
		// GET_PURCHASE_INFORMATION, CONFIRM_NOTIFICATIONS: no notification was ever sent.
		return answer(RESULT_DEVELOPER_ERROR);
	}

	protected Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	protected synchronized long nextRequestId() {
		return ++mLastRequestId;
	}

	/** The Market's final answer to a request, broadcast to the requesting package. */
	protected void sendResponseCode(String packageName, long requestId, int responseCode) {
		Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
		intent.setPackage(packageName);
		intent.putExtra("request_id", requestId);
		intent.putExtra("response_code", responseCode);
		mContext.sendBroadcast(intent);
	}
}
