/*
 * Builds TBRestoreInAppTransactions directly, against a StoreServer started for each test and the
 * Market billing host, and checks where the activity goes after the billing answer. With the
 * host's default binder the restore starts TouchyBooksPhone, finishes itself and stores
 * market_sync_running as true. With a binder that answers every request with 3, a dialog comes
 * first, and only its OK button moves on, leaving that flag false.
 */
package com.gi.touchyBooks.phone.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.MarketBillingBinder;
import com.gi.androidmarket.billing.market.MarketHost;
import com.gi.storeserver.StoreServer;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.phone.TouchyBooksPhone;
import com.gi.touchyBooks.ws.util.ServerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TBRestoreInAppTransactionsTest {
	private StoreServer server;

	@Before
	public void setUp() throws Exception {
		server = new StoreServer();
		// start(0) is followed by getPort, whose value builds SERVER_ROOT, so every request the
		// activity makes goes to this server.
		server.start(0);
		ServerSettings.SERVER_ROOT = "http://127.0.0.1:" + server.getPort() + "/";
		TouchyBooksCore.userId = "restore-device";
		MarketHost.install();
	}

	@After
	public void tearDown() {
		// The server is stopped even when a test fails, so each test's new server is the only one
		// left running.
		server.stop();
	}

	@Test
	public void restoreWithNothingBoughtMarksItDoneAndGoesOnToTheTabs() {
		TBRestoreInAppTransactions activity = Robolectric.buildActivity(TBRestoreInAppTransactions.class).setup().get();
		// Lets the billing exchange the activity began during setup run to its end before anything
		// is checked.
		MarketHost.run();

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(TouchyBooksPhone.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// A second poll returning null proves exactly one activity was started.
		assertNull(shadow.getNextStartedActivity());
		assertTrue(activity.isFinishing());
		assertTrue(activity.getSharedPreferences("Resoring_Transactions_Preferences", Context.MODE_PRIVATE)
				.getBoolean("market_sync_running", false));
	}

	@Test
	public void billingNotSupportedShowsDialogTwoWhoseOkGoesOnWithoutMarkingTheRestore() {
		// The binder is replaced before the activity is built, so the very first billing request
		// already gets this answer.
		MarketHost.install(new MarketBillingBinder(RuntimeEnvironment.getApplication()) {
			@Override
			public Bundle sendBillingRequest(Bundle request) {
				return answer(3); // RESULT_BILLING_UNAVAILABLE
			}
		});
		TBRestoreInAppTransactions activity = Robolectric.buildActivity(TBRestoreInAppTransactions.class).setup().get();
		MarketHost.run();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.gi.androidmarket.R.string.billing_not_supported_title), shadowOf(dialog).getTitle());
		// Nothing starts while the dialog is up; only its positive button, followed by another
		// MarketHost.run, moves on to the tabs.
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MarketHost.run();

		assertEquals(TouchyBooksPhone.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.getSharedPreferences("Resoring_Transactions_Preferences", Context.MODE_PRIVATE)
				.getBoolean("market_sync_running", false));
	}
}
