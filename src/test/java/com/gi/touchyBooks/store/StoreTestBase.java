package com.gi.touchyBooks.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gi.androidmarket.billing.market.MarketHost;
import com.gi.touchyBooks.core.TouchyBooksCache;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.core.services.DownloadService;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.phone.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the store tab as the app does, on AppHost (the store server's and the Market's stand-ins,
 * and the TabHost that starts its tab activities), and drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {

	PausedExecutorService background;
	Application app;
	ActivityController<TouchyBooksStoreTabs> controller;
	ShadowActivity.IntentForResult started;
	TouchyBooksStoreTabs tabs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppHost.install();
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// what the launcher sets before the store opens
		TouchyBooksCore.userId = AppHost.DEVICE_ID;
		TouchyBooksCore.touchyBooksVersion = app.getString(R.string.touchy_books_version);
		TouchyBooksCore.touchyBooksEngineVersion = app.getString(R.string.touchy_books_engine_version);
		// what an earlier test left in the app's statics
		CoreConstants.ANDROID_DEVICE = null;
		TouchyBooksStorePubs.login = null;
		TouchyBooksStorePubs.language = null;
		TouchyBooksStorePubs.lastIsoCode = null;
		TouchyBooksCache.publicationsMap = null;
		TouchyBooksCache.covers = null;
		TouchyBooksCache.banners = null;
		TouchyBooksStoreTabs.data = null;
	}

	@After
	public void tearDown() {
		AppHost.shutdown();
		background.shutdown();
	}

	/** Runs the main looper, the async tasks and the Market stand-in until none has work left. */
	void settle() {
		do {
			MarketHost.run();
		} while (background.runAll() > 0);
	}

	/** Starts the store tab, which opens on its first tab. */
	TouchyBooksStoreTabs startStore() {
		controller = Robolectric.buildActivity(TouchyBooksStoreTabs.class).setup();
		tabs = controller.get();
		settle();
		return tabs;
	}

	/** Taps a tab of the store and returns the activity it shows. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T tab(int index) {
		tabs.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		settle();
		return (T) tabs.getCurrentActivity();
	}

	/** The store's shadow, which records the screens the store starts. */
	ShadowActivity store() {
		return Shadow.extract(tabs);
	}

	/** Starts the screen the store asked for last, from the store's own intent. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T startedByStore() throws Exception {
		started = store().getNextStartedActivityForResult();
		ActivityController<T> next = Robolectric.buildActivity((Class<T>) Class.forName(started.intent.getComponent().getClassName()), started.intent).setup();
		settle();
		return next.get();
	}

	/** Hands the result of a finished screen back to the store, which pauses while it shows. */
	void returnToStore(Activity finished) {
		assertTrue(finished.isFinishing());
		controller.pause();
		store().receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		controller.resume();
		settle();
	}

	/** A column of the local order of a publication, or null when there is none. */
	String order(long id, String column) {
		Cursor cursor = OrderQuery.fetchOrder(TouchyBooksDatabase.getInstance(app).getMDb(), id);
		try {
			return cursor.isAfterLast() ? null : cursor.getString(cursor.getColumnIndexOrThrow(column));
		} finally {
			cursor.close();
		}
	}

	/** The DownloadService start of a publication, or null. */
	Intent downloadStarted(long id) {
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (intent.getComponent() != null && DownloadService.class.getName().equals(intent.getComponent().getClassName()) && intent.getLongExtra("download_id", -1) == id) {
				return intent;
			}
		}
		return null;
	}

	/** The DownloadCoverService request of a file, or null. */
	Intent coverRequested(String reply, String name) {
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (reply.equals(intent.getStringExtra("Cover_Downloaded")) && name.equals(intent.getStringExtra("coverName"))) {
				return intent;
			}
		}
		return null;
	}

	/** Taps the row of a publication in a plain store list. */
	void tapRow(TouchyBooksStorePubs store, long id) {
		ListView list = (ListView) store.findViewById(R.id.storeView);
		for (int i = 0; i < store.getPublications().size(); i++) {
			if (store.getPublications().get(i).getId() == id) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, id);
				settle();
				return;
			}
		}
		throw new AssertionError("no row for " + id);
	}

	/** Opens the details of a publication from the top rated tab. */
	PublicationDetails details(long id) throws Exception {
		TouchyBooksStoreTop top = tab(1);
		tapRow(top, id);
		return startedByStore();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The position of a preference row by its title. */
	int preferenceRow(UserPreferences preferences, int title) {
		ListAdapter rows = preferences.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Preference && app.getString(title).equals(String.valueOf(((Preference) rows.getItem(i)).getTitle()))) {
				return i;
			}
		}
		throw new AssertionError("no preference " + app.getString(title));
	}

	Preference findPreference(UserPreferences preferences, int title) {
		return (Preference) preferences.getPreferenceScreen().getRootAdapter().getItem(preferenceRow(preferences, title));
	}

	void tapPreference(UserPreferences preferences, int title) {
		int row = preferenceRow(preferences, title);
		preferences.getPreferenceScreen().onItemClick(preferences.getListView(), null, row, row);
		settle();
	}

}
