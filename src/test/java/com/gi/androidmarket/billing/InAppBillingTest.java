/*
 * Drives an InAppBilling activity through one purchase under Robolectric, with MarketHost serving
 * the Market binder and running the BillingService commands. BuyActivity turns the outcome
 * callbacks into flags, so the test can see which path the purchase took.
 */
package com.gi.androidmarket.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gi.androidmarket.billing.market.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

	/**
	 * Widgets and the background observer are left empty so only the billing flow runs; item id
	 * and name are fixed.
	 */
	public static class BuyActivity extends InAppBilling {
		boolean canceled;
		boolean failed;
		boolean completed;

		@Override
		protected void setupWidgets() {
		}

		@Override
		protected void registerBackgroundPurchaseObserver() {
		}

		@Override
		protected void inAppPurchaseFailed() {
			failed = true;
		}

		@Override
		protected void inAppPurchaseCanceledByTheUser() {
			canceled = true;
		}

		@Override
		protected void inAppPurchaseCompleted(int notifiedID, String notifyId) {
			completed = true;
		}

		@Override
		protected String getInAppItemId() {
			return "book.42";
		}

		@Override
		protected String getInAppItemName() {
			return "Book 42";
		}
	}

	@Test
	public void purchaseCancelledByTheMarketReachesTheCancelPath() {
		MarketHost.install();
		BuyActivity activity = Robolectric.buildActivity(BuyActivity.class).setup().get();
		// The activity's Market setup has to be run through before enableBuyButton is checked.
		MarketHost.run();
		assertTrue(activity.enableBuyButton);

		activity.doInAppPurchase();
		MarketHost.run();

		// With the binder that MarketHost.install() installs by default, only the canceled flag
		// may be set.
		assertTrue(activity.canceled);
		assertFalse(activity.failed);
		assertFalse(activity.completed);
	}
}
