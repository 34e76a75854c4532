/*
 * Runs the store tests of StoreTestBase with the large-land resource qualifier, so the store
 * builds its tablet screens: multi-column list adapters, the flipping details panels and the
 * tablet follow-us and preferences screens. Each test starts the store through the base class,
 * switches tabs with tab(n), lets background work finish with settle() and then checks views,
 * dialogs and db orders.
 */
package com.gi.touchyBooks.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.store.adapter.EfficientStoreTabletAdapterFeatured;
import com.gi.touchyBooks.store.adapter.EfficientStoreTabletAdapterSearch;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.impl.OrdersService;

import java.time.Duration;
import java.util.LinkedList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

/** The store tab on a large screen, where it shows its tablet screens. */
@Config(qualifiers = "large-land")
public class StoreTabletTest extends StoreTestBase {

	/**
	 * Tablet store screens show their rows in storeViewTablet, not in the phone layout's
	 * storeView.
	 */
	static ListView list(Activity store) {
		return (ListView) store.findViewById(R.id.storeViewTablet);
	}

	@Test
	public void theListsShowTheirBooksInColumnsAndTheMoreRowLoadsTheNextPage() throws Exception {
		startStore();
		TouchyBooksStoreFeatured featured = tab(0);
		ListView list = list(featured);
		assertTrue(list.getAdapter() instanceof EfficientStoreTabletAdapterFeatured);
		LinkedList<Publication> publications = featured.getPublications();
		// The last entry, with id -1, backs the more row; once the next page loads, it is no
		// longer last.
		assertEquals(Long.valueOf(-1), publications.getLast().getId());
		// the banner row holds the first three books
		assertNotNull(list.getChildAt(0).findViewById(R.id.tablet_featured_banner_2));
		int more = list.getAdapter().getCount() - 1;
		// The more row is built through the adapter's getView, because the last row may not be
		// laid out on screen.
		View moreRow = list.getAdapter().getView(more, null, list);
		list.performItemClick(moreRow, more, more);
		settle();
		assertFalse(publications.getLast().getId() == -1);

		TouchyBooksStoreTop top = tab(1);
		// Top's first row must fill its fourth cell, item_3, which shows the books sitting side by
		// side in columns.
		assertEquals(View.VISIBLE, list(top).getChildAt(0).findViewById(R.id.store_list_tablet_item_3).getVisibility());

		TouchyBooksStoreSearch search = tab(2);
		EditText term = (EditText) search.findViewById(R.id.searchText);
		term.setText("dog");
		term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertTrue(list(search).getAdapter() instanceof EfficientStoreTabletAdapterSearch);
		// The count is of rows, and the matches for "dog" fit in one row.
		assertEquals(1, list(search).getAdapter().getCount());
	}

	@Test
	public void detailsOpenFromACellShowTheGalleryAndCloseOnTheCloseIcon() throws Exception {
		startStore();
		TouchyBooksStoreTop top = tab(1);
		list(top).getChildAt(0).findViewById(R.id.store_list_tablet_item_1).performClick();
		settle();
		// The cell's click starts PublicationDetailsTablet from the store.
		PublicationDetailsTablet details = startedByStore();
		assertEquals(top.getPublications().getFirst().getName(), text(details, R.id.detail_name));
		// the two panels flip in turn; the close icon waits for the flip
		details.findViewById(R.id.show_gallery).performClick();
		// Advancing the main looper by a second lets the flip animation end before visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, details.findViewById(R.id.gallery_container).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.detail_container).getVisibility());
		details.findViewById(R.id.show_detail).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, details.findViewById(R.id.detail_container).getVisibility());

		details.findViewById(R.id.closeIcon).performClick();
		assertTrue(details.isFinishing());
		// Closing reports RESULT_OK together with the shown book's id.
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertEquals(top.getPublications().getFirst().getId().longValue(), shadowOf(details).getResultIntent().getLongExtra("publicationId", -1));
	}

	@Test
	public void followUsOpensTheLinksAndSubscribes() throws Exception {
		startStore();
		FollowUsTablet follow = tab(3);
		// The link opens through an activity intent whose data names the service.
		follow.findViewById(R.id.linearLayoutTwitter).performClick();
		Intent link = shadowOf(app).getNextStartedActivity();
		assertTrue(link.getDataString().contains("twitter"));

		EditText address = (EditText) follow.findViewById(R.id.editTextInputNewsletter);
		address.setText("reader@example.com");
		// IME_ACTION_DONE submits the address, and settle() lets the subscription call return and
		// show its dialog.
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertEquals(app.getString(R.string.subscriptionSuccessText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		follow.findViewById(R.id.linearLayourtShare).performClick();
		settle();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void preferencesSyncTheShelfBehindTheirDialog() throws Exception {
		startStore();
		tab(0);
		// The order is placed on the server after the store is up, so only the sync preference
		// brings it into the db, where its status reads 1.
		new OrdersService(app).addOrder(TouchyBooksStorePubs.login, 3L, null, 0, CoreConstants.getUserDeviceType());
		UserPreferencesTablet preferences = tab(4);
		tapPreference(preferences, R.string.pref_title_server_sync);
		assertEquals("1", order(3, "status"));
		// The sync runs behind a progress dialog that shows this message.
		assertEquals(app.getString(R.string.progress_dialog_message_server_sync), ((ShadowProgressDialog) Shadow.extract(ShadowDialog.getLatestDialog())).getMessage());
	}
}
