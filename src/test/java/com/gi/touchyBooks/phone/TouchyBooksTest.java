/*
 * Drives the app from its launcher inside the device AppHost installs before each test and shuts
 * down after it, checking which screens follow the splash. A first start passes through
 * TBRestoreInAppTransactions on its way to TouchyBooksPhone, while a second launch in the same
 * test must skip it, so the restore depends on state the first run leaves behind. Orders written
 * to the database before launch are read back once the restore screen is up, and a cleared device
 * id must stop the splash at an error dialog.
 */
package com.gi.touchyBooks.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.phone.billing.TBRestoreInAppTransactions;
import com.gi.touchyBooks.shelf.TouchyBooksShelf;
import com.gi.touchyBooks.store.TouchyBooksStoreTabs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start from its launcher: splash, restore, main tabs. */
@RunWith(RobolectricTestRunner.class)
public class TouchyBooksTest {

	/**
	 * Each test gets a freshly installed host, paired with the shutdown below, so no test inherits
	 * another's device, servers or activities.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.install();
	}

	@After
	public void tearDown() {
		// Runs even when an assertion fails, so the next install starts from a host that was shut
		// down.
		AppHost.shutdown();
	}

	/**
	 * Polls AppHost.runUntil for up to 20000 ms until the front activity is an instance of screen;
	 * it returns whether that happened instead of throwing, which is why callers wrap it in
	 * assertTrue.
	 */
	private static boolean reach(final Class<? extends Activity> screen) throws Exception {
		return AppHost.runUntil(() -> screen.isInstance(AppHost.front()), 20000);
	}

	@Test
	public void firstStartRestoresThenShowsTheTabs() throws Exception {
		assertTrue(AppHost.launch() instanceof TouchyBooks);
		assertTrue(reach(TBRestoreInAppTransactions.class));
		assertTrue(reach(TouchyBooksPhone.class));

		TabHost tabHost = (TabHost) AppHost.front().findViewById(android.R.id.tabhost);
		// The widget holds the store tab at index 0, then main_tabs_number spacer tabs, then one
		// last tab; with 3 spacers the count is 5 and the last tab sits at index spacers + 1 = 4.
		int spacers = AppHost.front().getResources().getInteger(R.integer.main_tabs_number);
		assertEquals(spacers + 2, tabHost.getTabWidget().getTabCount());
		assertEquals(0, tabHost.getCurrentTab());
		assertTrue(((TouchyBooksPhone) AppHost.front()).getCurrentActivity() instanceof TouchyBooksStoreTabs);
		// Spacers at indexes 1 to spacers are disabled, so only the first and last tabs can be
		// picked.
		for (int i = 1; i <= spacers; i++) {
			assertFalse(tabHost.getTabWidget().getChildTabViewAt(i).isEnabled());
		}
		assertEquals(AppHost.front().getString(R.string.myBooks),
				((TextView) tabHost.getTabWidget().getChildTabViewAt(spacers + 1).findViewById(R.id.tabsText)).getText().toString());

		tabHost.getTabWidget().getChildTabViewAt(spacers + 1).performClick();
		// Gives the main looper a turn so the tab switch has taken effect before the shelf is
		// checked.
		AppHost.runOnce();
		assertTrue(((TouchyBooksPhone) AppHost.front()).getCurrentActivity() instanceof TouchyBooksShelf);
	}

	@Test
	public void laterStartGoesStraightToTheTabs() throws Exception {
		AppHost.launch();
		// Left once the store shows its featured books.
		assertTrue(AppHost.runUntil(() -> AppHost.front() instanceof TouchyBooksPhone
				&& AppHost.shown(com.gi.touchyBooks.store.R.id.storeView) instanceof ListView
				&& ((ListView) AppHost.shown(com.gi.touchyBooks.store.R.id.storeView)).getChildCount() > 0, 20000));
		// Finishing the front activity ends the first session; the second launch below must reach
		// the tabs with TBRestoreInAppTransactions absent from AppHost.started().
		AppHost.finishFront();

		AppHost.launch();
		assertTrue(reach(TouchyBooksPhone.class));
		assertFalse(AppHost.started().contains(TBRestoreInAppTransactions.class));
	}

	@Test
	public void ordersLeftDownloadingAreInterrupted() throws Exception {
		TouchyBooksDatabase database = TouchyBooksDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Orders 1 and 3 are stored with status 2 and 8 before the app starts; after the restore
		// screen appears both must read status 6, so startup rewrites either starting value to the
		// same one.
		for (long id : new long[] { 1, 3 }) {
			ContentValues order = new ContentValues();
			order.put("_id", id);
			order.put("marketId", "book" + id);
			order.put("name", "Book " + id);
			order.put("language", "en");
			order.put("orderType", 0);
			order.put("status", id == 1 ? 2 : 8);
			OrderQuery.insert(database.getMDb(), order, RuntimeEnvironment.getApplication());
		}

		AppHost.launch();
		assertTrue(reach(TBRestoreInAppTransactions.class));
		database = TouchyBooksDatabase.getInstance(RuntimeEnvironment.getApplication());
		for (long id : new long[] { 1, 3 }) {
			Cursor order = OrderQuery.fetchOrder(database.getMDb(), id);
			assertEquals(6, order.getInt(order.getColumnIndexOrThrow("status")));
			order.close();
		}
	}

	@Test
	public void missingDeviceIdShowsTheErrorDialog() throws Exception {
		// A null ANDROID_ID leaves the device without an id; launch returns the splash, and its
		// own string resource supplies the message the dialog must show.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);

		Activity splash = AppHost.launch();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(splash.getString(R.string.alertMessageSecureIdNotFound), shadowOf(dialog).getMessage().toString());
	}
}
