/*
 * Checks how a purchase that the Market reports on its own reaches a BackgroundPurchaseObserver
 * registered with ResponseHandler. PaidMarket broadcasts the notification, answers the
 * purchase-information request with an order for book.42, and records confirmations.
 * MarketHost.run carries the broadcasts and BillingService commands through. DeliveringObserver
 * records what it delivered and how many confirmations existed at that moment.
 */
package com.gi.androidmarket.billing.market.bg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.vending.billing.MarketBillingBinder;
import com.gi.androidmarket.billing.market.MarketHost;
import com.gi.androidmarket.billing.market.ResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPurchaseObserverTest {

	/** Test-only Market that has sold book.42: the one place where the stand-in is paid. */
	static class PaidMarket extends MarketBillingBinder {
		final List<String> confirmed = new ArrayList<String>();

		PaidMarket(Context context) {
			super(context);
		}

		/** The Market tells the app about a finished purchase; its details follow on request. */
		void notifyPurchase(String notificationId) {
			// Only the notification id travels in this broadcast; the order details come from the
			// GET_PURCHASE_INFORMATION branch below.
			mContext.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
					.setPackage(mContext.getPackageName()).putExtra("notification_id", notificationId));
		}

		@Override
		public Bundle sendBillingRequest(Bundle request) {
			String method = request.getString("BILLING_REQUEST");
			String packageName = request.getString("PACKAGE_NAME");
			String[] notifyIds = request.getStringArray("NOTIFY_IDS");
			if ("GET_PURCHASE_INFORMATION".equals(method)) {
				// The request's nonce is echoed and the order carries the first notify id, so the
				// reply names the request and notification it answers: NONCE 5 with NOTIFY_IDS
				// {"notify.7"} gives "nonce":5 and "notificationId":"notify.7".
				String signedData = "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[{\"notificationId\":\"" + notifyIds[0]
						+ "\",\"orderId\":\"order.1\",\"packageName\":\"" + packageName
						+ "\",\"productId\":\"book.42\",\"purchaseTime\":1000,\"purchaseState\":0}]}";
				mContext.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
						.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
			} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
				// The tests read these ids to tell whether and when a purchase was confirmed.
				confirmed.addAll(Arrays.asList(notifyIds));
			} else {
				return super.sendBillingRequest(request);
			}
			// Both handled methods answer at once with RESULT_OK and a fresh request id, and also
			// send the response code for that id.
			Bundle answer = answer(RESULT_OK);
			long requestId = nextRequestId();
			answer.putLong("REQUEST_ID", requestId);
			sendResponseCode(packageName, requestId, RESULT_OK);
			return answer;
		}
	}

	static class DeliveringObserver extends BackgroundPurchaseObserver {
		final PaidMarket market;
		final boolean delivers;
		String deliveredItem;
		/**
		 * Stays -1 until deliverPurchase runs; it then holds the number of confirmations already
		 * recorded.
		 */
		int confirmedAtDelivery = -1;

		DeliveringObserver(Activity activity, PaidMarket market, boolean delivers) {
			super(activity, new Handler());
			this.market = market;
			this.delivers = delivers;
		}

		@Override
		protected boolean deliverPurchase() {
			deliveredItem = itemId;
			confirmedAtDelivery = market.confirmed.size();
			// The return value decides whether the purchase gets confirmed, as the second test
			// shows.
			return delivers;
		}
	}

	private PaidMarket market;
	private Activity activity;

	@Before
	public void setUp() {
		// Each test gets a new PaidMarket, installed through MarketHost so that requests and
		// observers left by earlier tests are dropped.
		market = MarketHost.install(new PaidMarket(RuntimeEnvironment.getApplication()));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void purchasedReachesTheObserverAndIsConfirmedAfterDelivery() {
		DeliveringObserver observer = new DeliveringObserver(activity, market, true);
		ResponseHandler.register(observer);

		market.notifyPurchase("notify.7");
		MarketHost.run();

		assertEquals("book.42", observer.deliveredItem);
		assertArrayEquals(new String[] { "notify.7" }, observer.getNotificationId());
		// Zero confirmations at delivery and one afterwards: delivery comes before confirmation.
		assertEquals(0, observer.confirmedAtDelivery);
		assertEquals(Arrays.asList("notify.7"), market.confirmed);
	}

	@Test
	public void purchaseNotDeliveredStaysUnconfirmed() {
		DeliveringObserver observer = new DeliveringObserver(activity, market, false);
		ResponseHandler.register(observer);

		market.notifyPurchase("notify.8");
		MarketHost.run();

		assertEquals("book.42", observer.deliveredItem);
		// Delivery was attempted, but refusing it kept the notification unconfirmed.
		assertTrue(market.confirmed.isEmpty());
	}
}
