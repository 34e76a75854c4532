package com.gi.touchyBooks.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gi.touchyBooks.core.TouchyBooksCache;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.phone.AppHost;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.impl.OrdersService;
import com.gi.touchyBooks.ws.impl.UsersService;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

/** The store tab as the app starts it, against the store server's stand-in, on a phone screen. */
public class StoreTabsTest extends StoreTestBase {

	@Test
	public void featuredListsTheFirstPageAndTheMoreRowLoadsTheNext() throws Exception {
		startStore();
		TouchyBooksStoreFeatured featured = tab(0);
		ListView list = (ListView) featured.findViewById(R.id.storeView);
		LinkedList<Publication> publications = featured.getPublications();
		assertEquals(TouchyBooksStorePubs.PAGE_SIZE + 1, publications.size());
		assertEquals(Long.valueOf(1), publications.getFirst().getId());
		assertEquals(Long.valueOf(-1), publications.getLast().getId());
		// the first two books share the banner row
		assertEquals(publications.size() - 1, list.getAdapter().getCount());
		assertNotNull(list.getChildAt(0).findViewById(R.id.featured_banner_0));
		// the MENU key hides the store's tab bar and shows it again
		View tabBar = tabs.findViewById(R.id.multi_tabs_container);
		featured.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.GONE, tabBar.getVisibility());
		featured.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, tabBar.getVisibility());

		int more = list.getAdapter().getCount() - 1;
		list.setSelection(more);
		settle();
		list.performItemClick(null, more, -1);
		settle();
		assertTrue(publications.size() > TouchyBooksStorePubs.PAGE_SIZE + 1);
		assertFalse(publications.getLast().getId() == -1);

		// covers and banners come through DownloadCoverService
		assertTrue(AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TouchyBooksCache.covers.get(3L) != null && TouchyBooksCache.banners.get(1L) != null && TouchyBooksCache.banners.get(2L) != null;
			}
		}, 10000));

		// back on the tab once the cache is old, the first page is loaded again; the list on
		// screen changes only when the UI thread gets the result, not while the task loads it
		int shown = list.getAdapter().getCount();
		featured.lastSync = 0L;
		tab(1);
		tabs.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		background.runAll();
		assertEquals(shown, list.getAdapter().getCount());
		settle();
		assertEquals(TouchyBooksStorePubs.PAGE_SIZE + 1, publications.size());
	}

	@Test
	public void topRatedListsTheBestRatedBookFirst() throws Exception {
		TouchyBooksCore.userId = "another-reader";
		Login reader = new UsersService(app).doLogin(CoreConstants.getUserDeviceType(), new Language("en", "English"));
		new UsersService(app).doRate(reader, CoreConstants.getUserDeviceType(), 3L, 5);
		TouchyBooksCore.userId = AppHost.DEVICE_ID;
		startStore();
		TouchyBooksStoreTop top = tab(1);
		ListView list = (ListView) top.findViewById(R.id.storeView);
		assertEquals("Moon and Stars", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.small_ratingbar).getVisibility());
		assertEquals(app.getString(R.string.free), ((TextView) list.getChildAt(0).findViewById(R.id.price)).getText().toString());
	}

	@Test
	public void searchWaitsForThreeLettersAndListsTheMatches() throws Exception {
		startStore();
		TouchyBooksStoreSearch search = tab(2);
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchBox).getVisibility());
		EditText term = (EditText) search.findViewById(R.id.searchText);
		term.setText(" do ");
		term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(0, search.getPublications().size());

		term.setText(" dog");
		term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(2, search.getPublications().size());
		assertEquals("The Cat and the Dog", search.getPublications().get(0).getName());

		// a book that is coming soon says so in the list and in its details
		term.setText("lost button");
		term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		ListView list = (ListView) search.findViewById(R.id.storeView);
		assertEquals(app.getString(R.string.comming), ((TextView) list.getChildAt(0).findViewById(R.id.price)).getText().toString());
		tapRow(search, 12);
		PublicationDetails details = startedByStore();
		assertEquals(app.getString(R.string.comming), text(details, R.id.detail_price));
	}

	@Test
	public void aFreeBookIsOrderedAndItsDownloadStarts() throws Exception {
		startStore();
		PublicationDetails details = details(1);
		assertEquals("The Cat and the Dog", text(details, R.id.detail_name));
		assertEquals(app.getString(R.string.free), text(details, R.id.detail_price));
		assertEquals(View.GONE, details.findViewById(R.id.detail_sample).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.rating_zone).getVisibility());

		details.findViewById(R.id.detail_price).performClick();
		settle();
		assertEquals("1", order(1, "status"));
		assertEquals("0", order(1, "orderType"));
		assertEquals(PublicationDetails.RESULT_PURCHASED, shadowOf(details).getResultCode());
		returnToStore(details);
		assertNotNull(downloadStarted(1));
		assertEquals("8", order(1, "status"));

		// a failed download shows as purchased, not downloaded
		app.sendBroadcast(new Intent("Download_Error").putExtra("publicationId", 1L));
		settle();
		assertEquals("7", order(1, "status"));
		assertEquals(Integer.valueOf(7), TouchyBooksCache.publicationsMap.get(1L).getStatus());
	}

	@Test
	public void aPaidBookAsksTheMarketWhichSellsNothingAndItsSampleDownloads() throws Exception {
		startStore();
		PublicationDetails details = details(2);
		TextView price = (TextView) details.findViewById(R.id.detail_price);
		assertTrue(price.getText().toString().endsWith("1.99"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.detail_discount_icon).getVisibility());
		assertTrue(text(details, R.id.description).contains("paid book with a free sample"));
		assertEquals(1, ((Gallery) details.findViewById(R.id.detail_gallery)).getAdapter().getCount());
		assertNotNull(coverRequested(PublicationDetails.DETAIL_COVER_DOWNLOADED, "2"));
		assertNotNull(coverRequested(PublicationDetails.DETAIL_COVER_DOWNLOADED, "2_0"));

		price.performClick();
		settle();
		assertTrue(price.isEnabled());
		assertFalse(details.isFinishing());
		assertNull(order(2, "status"));

		details.findViewById(R.id.detail_sample).performClick();
		settle();
		assertEquals("1", order(2, "orderType"));
		returnToStore(details);
		assertNotNull(downloadStarted(2));
	}

	@Test
	public void anOwnedBookIsRatedAndInstalled() throws Exception {
		Login login = new UsersService(app).doLogin(CoreConstants.getUserDeviceType(), new Language("en", "English"));
		new OrdersService(app).addOrder(login, 3L, null, 0, CoreConstants.getUserDeviceType());
		startStore();
		PublicationDetails details = details(3);
		assertEquals(app.getString(R.string.install), text(details, R.id.detail_price));
		assertEquals(View.VISIBLE, details.findViewById(R.id.rating_zone).getVisibility());

		((RatingBar) details.findViewById(R.id.detail_ratingbar)).setRating(4);
		details.findViewById(R.id.detail_rate_it).performClick();
		settle();
		assertEquals("4", order(3, "userRating"));

		details.findViewById(R.id.detail_price).performClick();
		settle();
		assertEquals(PublicationDetails.RESULT_INSTALL, shadowOf(details).getResultCode());
		returnToStore(details);
		assertNotNull(downloadStarted(3));
		assertEquals(Integer.valueOf(4), TouchyBooksCache.publicationsMap.get(3L).getUserRating());
	}

	@Test
	public void theReaderOpensTheDetailsOfABookOverTheCurrentTab() throws Exception {
		Login login = new UsersService(app).doLogin(CoreConstants.getUserDeviceType(), new Language("en", "English"));
		new OrdersService(app).addOrder(login, 3L, null, 0, CoreConstants.getUserDeviceType());
		startStore();
		// back from the reader, the main tabs switch to the store with the book's id
		TouchyBooksStoreTabs.samplePubId = 2L;
		controller.pause().resume();
		settle();
		PublicationDetails details = startedByStore();
		assertEquals("The Dog's Day", text(details, R.id.detail_name));
		assertEquals(View.VISIBLE, details.findViewById(R.id.detail_discount_icon).getVisibility());

		tab(3);
		TouchyBooksStoreTabs.samplePubId = 3L;
		controller.pause().resume();
		settle();
		details = startedByStore();
		details.findViewById(R.id.detail_price).performClick();
		settle();
		returnToStore(details);
		assertEquals("1.0", downloadStarted(3).getStringExtra("version"));
	}

	@Test
	public void followUsOpensTheLinksSubscribesAndOpensTheMailChooser() throws Exception {
		startStore();
		FollowUsPhone follow = tab(3);
		ListView list = (ListView) follow.findViewById(R.id.follow_us_list);
		list.getChildAt(0).performClick();
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().contains("facebook"));

		View newsletter = list.getChildAt(2);
		newsletter.findViewById(R.id.follow_us_mutant_first).performClick();
		assertEquals(View.VISIBLE, newsletter.findViewById(R.id.follow_us_mutant_second).getVisibility());
		EditText address = (EditText) newsletter.findViewById(R.id.newsletterEmailText);
		address.setText("not-an-address");
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertEquals(app.getString(R.string.connectionFailMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		address.setText("reader@example.com");
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertEquals(app.getString(R.string.subscriptionSuccessText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		list.getChildAt(3).performClick();
		settle();
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.mailShareSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		list.getChildAt(4).performClick();
		settle();
		mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.contact_us_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void preferencesListTheServerLanguagesAndTheStoreFollowsTheChoice() throws Exception {
		startStore();
		UserPreferences preferences = tab(4);
		ListPreference languages = (ListPreference) preferences.findPreference(UserPreferences.LANGUAGE_LIST);
		assertEquals(2, languages.getEntries().length);
		assertTrue(languages.getOnPreferenceChangeListener().onPreferenceChange(languages, languages.getEntryValues()[1].toString()));
		assertEquals("es", TouchyBooksStorePubs.language.getIsoCode());
		TouchyBooksStoreFeatured featured = tab(0);
		assertEquals("El Gato y el Perro", featured.getPublications().getFirst().getName());
	}

	@Test
	public void preferencesLockTheStoreSyncTheShelfRestoreOnceADayAndReportABug() throws Exception {
		SharedPreferences restoring = app.getSharedPreferences("Resoring_Transactions_Preferences", 0);
		restoring.edit().putBoolean("market_sync", true).putLong("last_market_sync_running", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		startStore();
		tab(0);
		new OrdersService(app).addOrder(TouchyBooksStorePubs.login, 3L, null, 0, CoreConstants.getUserDeviceType());
		UserPreferences preferences = tab(4);

		tapPreference(preferences, R.string.pref_title_server_sync);
		assertEquals("1", order(3, "status"));
		assertEquals(app.getString(R.string.progress_dialog_message_server_sync), ((ShadowProgressDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getMessage());

		tapPreference(preferences, R.string.pref_title_restoring_transactions);
		assertFalse(restoring.contains("market_sync"));
		restoring.edit().putBoolean("market_sync", true).commit();
		tapPreference(preferences, R.string.pref_title_restoring_transactions);
		assertTrue(restoring.contains("market_sync"));

		assertEquals(TouchyBooksCore.userId, findPreference(preferences, R.string.installationId).getSummary());
		assertEquals(TouchyBooksCore.touchyBooksVersion, findPreference(preferences, R.string.clientVersion).getSummary());
		tapPreference(preferences, R.string.reportBug);
		assertEquals(ReportProblem.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		tapPreference(preferences, R.string.parentalControl);
		PublicationDetails details = details(2);
		assertFalse(details.findViewById(R.id.detail_price).isEnabled());
	}

	@Test
	public void reportAProblemMailsTheFilledTemplate() throws Exception {
		TouchyBooksCore.currentIsoCode = "en";
		ReportProblem report = Robolectric.buildActivity(ReportProblem.class).setup().get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(2).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.report_problem_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(app.getString(R.string.mailCrashSubject) + "(en)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains(AppHost.DEVICE_ID) && body.contains(TouchyBooksCore.touchyBooksEngineVersion) && !body.contains("##"));
		assertTrue(report.isFinishing());
	}
}
