package com.gi.androidmarket.billing.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.MarketBillingBinder;

import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host side of the Market stand-in under Robolectric, doing what Android does on a device: it hands
 * the stand-in's binder to bindService for the Market's BIND action, and runs the BillingService
 * commands that BillingReceiver starts (Robolectric only records startService).
 */
public final class MarketHost {
	private static ServiceController<BillingService> sService;
	private static int sHandledStarts;
	private static int sLastStartId;

	private MarketHost() {
	}

	/** Installs the unpaid stand-in. */
	public static MarketBillingBinder install() {
		return install(new MarketBillingBinder(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Installs binder as the Market's billing service, and drops the Market binding, the requests
	 * and the observer that an earlier test in this process left in BillingService and
	 * ResponseHandler.
	 */
	public static <T extends IBinder> T install(T binder) {
		ReflectionHelpers.setStaticField(BillingService.class, "mService", null);
		ReflectionHelpers.<List<?>>getStaticField(BillingService.class, "mPendingRequests").clear();
		ReflectionHelpers.<Map<?, ?>>getStaticField(BillingService.class, "mSentRequests").clear();
		ResponseHandler.register(null);
		sService = null;
		sHandledStarts = 0;
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(Consts.MARKET_PACKAGE_NAME, "com.android.vending.billing.MarketBillingService"), binder);
		return binder;
	}

	/**
	 * Runs the main looper and each BillingService command started since the last call, in turn,
	 * until neither has work left.
	 */
	public static void run() {
		Application application = RuntimeEnvironment.getApplication();
		boolean started;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> starts = shadowOf(application).getAllStartedServices();
			started = sHandledStarts < starts.size();
			for (; sHandledStarts < starts.size(); sHandledStarts++) {
				Intent intent = starts.get(sHandledStarts);
				if (intent.getComponent() != null && BillingService.class.getName().equals(intent.getComponent().getClassName())) {
					if (sService == null) {
						sService = Robolectric.buildService(BillingService.class).create();
					}
					sService.withIntent(intent).startCommand(0, ++sLastStartId);
				}
			}
		} while (started);
	}
}
