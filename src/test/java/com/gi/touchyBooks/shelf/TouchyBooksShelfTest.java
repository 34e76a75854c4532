package com.gi.touchyBooks.shelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.gi.touchyBooks.core.R;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.core.download.DownloadManager;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.phone.AppHost;
import com.gi.touchyBooks.phone.TouchyBooksPhone;
import com.gi.touchyBooks.store.PublicationDetails;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Order;
import com.gi.touchyBooks.ws.impl.OrdersService;
import com.gi.touchyBooks.ws.impl.UsersService;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.GISceneManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My books: downloads into the shelf, installing, opening and leaving a book, deleting books. */
@RunWith(RobolectricTestRunner.class)
public class TouchyBooksShelfTest {

	private static final long BOOK = 1;
	private static final long SAMPLE = 2;
	private static final String ZIP = TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH + BOOK + ".zip";

	private Application app;
	private byte[] book;
	private TouchyBooksPhone phone;
	private Login login;

	@Before
	public void setUp() throws Exception {
		AppHost.install();
		new File(TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH).mkdirs();
		app = RuntimeEnvironment.getApplication();
		book = Files.readAllBytes(Paths.get("stubs/storeserver-data/books/book.zip"));
		AppHost.launch();
		// The main screen is up once the store has logged this device in.
		assertTrue(AppHost.runUntil(() -> AppHost.front() instanceof TouchyBooksPhone
				&& app.getSharedPreferences("Shared_Preferences", Context.MODE_PRIVATE).contains("user"), 20000));
		phone = (TouchyBooksPhone) AppHost.front();
		login = new UsersService(app).doLogin(CoreConstants.getUserDeviceType(), null);
	}

	@After
	public void tearDown() {
		AppHost.shutdown();
	}

	private TouchyBooksDatabase database() {
		return TouchyBooksDatabase.getInstance(app);
	}

	/** The server's orders of this user, kept in the db as the store's sync keeps them, or a db order alone. */
	private void orderBook(boolean onServer, int status) throws Exception {
		if (onServer) {
			new OrdersService(app).addOrder(login, BOOK, null, 0, CoreConstants.getUserDeviceType());
			for (Order order : new UsersService(app).getPublicationsOrdered(login, CoreConstants.getUserDeviceType()).getOrdersList()) {
				order.getPublication().setStatus(status);
				OrderQuery.insert(database().getMDb(), order, phone);
			}
		} else {
			ContentValues values = new ContentValues();
			values.put("_id", BOOK);
			values.put("marketId", "cat_and_dog");
			values.put("name", "The Cat and the Dog");
			values.put("language", "en");
			values.put("orderType", 0);
			values.put("status", status);
			OrderQuery.insert(database().getMDb(), values, phone);
		}
	}

	private TouchyBooksShelf openShelf() throws Exception {
		TabHost tabHost = (TabHost) phone.findViewById(android.R.id.tabhost);
		tabHost.getTabWidget().getChildTabViewAt(tabHost.getTabWidget().getTabCount() - 1).performClick();
		assertTrue(AppHost.runUntil(() -> ((GridView) phone.getCurrentActivity().findViewById(R.id.myGrid)).getChildCount() > 0, 20000));
		return (TouchyBooksShelf) phone.getCurrentActivity();
	}

	/** The download the store starts when a book is got. */
	private void download(String url) throws Exception {
		DownloadManager.bindToDownloadService(phone, BOOK, "1.0", url, "The Cat and the Dog", database());
	}

	private int status() {
		Cursor order = OrderQuery.fetchOrder(database().getMDb(), BOOK);
		int status = order.getInt(order.getColumnIndexOrThrow("status"));
		order.close();
		return status;
	}

	private boolean reachStatus(int status) throws Exception {
		return AppHost.runUntil(() -> status() == status, 20000);
	}

	private void tapBook(TouchyBooksShelf shelf) {
		GridView grid = (GridView) shelf.findViewById(R.id.myGrid);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
	}

	/** In edit mode, the first book's delete icon and OK in the dialog it opens. */
	private void deleteFirstBook(GridView grid) throws Exception {
		assertTrue(AppHost.runUntil(() -> grid.getChildAt(0) != null
				&& grid.getChildAt(0).findViewById(R.id.delete_book_shelf).getVisibility() == View.VISIBLE, 20000));
		grid.getChildAt(0).findViewById(R.id.delete_book_shelf).performClick();
		AppHost.runOnce();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.runOnce();
	}

	/** The install has ended: the dialog shown last is its answer, not its progress. */
	private static boolean installAnswered() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
	}

	private String dialogMessage() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void downloadEndsWithTheZipAndStatus3AndItsNotificationOpens() throws Exception {
		orderBook(true, 1);
		download(new OrdersService(app).download(login, BOOK, CoreConstants.getUserDeviceType()).toString());
		openShelf();

		assertTrue(reachStatus(3));
		assertArrayEquals(book, Files.readAllBytes(Paths.get(ZIP)));
		assertTrue(AppHost.runUntil(() -> new File("/sdcard/.TouchyBooks/covers/mini/1.120x150.png").exists(), 20000));
		assertEquals("1.0", app.getSharedPreferences("Publication_Version_Preferences", Context.MODE_PRIVATE).getString("1", null));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.runUntil(() -> shadowOf(notifications).getNotification((int) BOOK) != null, 20000));
		shadowOf(notifications).getNotification((int) BOOK).contentIntent.send();
		AppHost.runOnce();
		assertTrue(AppHost.front() instanceof com.gi.touchyBooks.phone.TouchyBooks);
	}

	@Test
	public void refusedDownloadFailsWithTheRetryIcon() throws Exception {
		orderBook(false, 1);
		// The server has no order of this user for the book: 403.
		download(new OrdersService(app).download(login, BOOK, CoreConstants.getUserDeviceType()).toString());
		assertTrue(reachStatus(7));

		TouchyBooksShelf shelf = openShelf();
		GridView grid = (GridView) shelf.findViewById(R.id.myGrid);
		AppHost.runOnce();
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.grid_restart).getVisibility());
	}

	@Test
	public void lostConnectionFailsTheDownloadAndRetryResumesIt() throws Exception {
		orderBook(true, 1);
		final int half = book.length / 2;
		final CountDownLatch cut = new CountDownLatch(1);
		final StringBuffer ranges = new StringBuffer();
		HttpServer link = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		link.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.append(range).append(';');
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, book.length - from);
			OutputStream body = exchange.getResponseBody();
			body.write(book, from, from == 0 ? half : book.length - from);
			body.flush();
			if (from == 0) {
				try {
					cut.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			exchange.close();
		});
		link.start();
		try {
			download("http://127.0.0.1:" + link.getAddress().getPort() + "/book.zip");
			assertTrue(AppHost.runUntil(() -> new File(ZIP).length() == half, 20000));
			TouchyBooksShelf shelf = openShelf();
			GridView grid = (GridView) shelf.findViewById(R.id.myGrid);
			assertTrue(AppHost.runUntil(() -> ((ProgressBar) grid.getChildAt(0).findViewById(R.id.grid_item_progress_bars)).getProgress() == 50, 20000));

			ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			shadowOf(connectivity).setActiveNetworkInfo(null);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			AppHost.runOnce();
			cut.countDown();
			assertTrue(reachStatus(7));
			shadowOf(connectivity).setActiveNetworkInfo(network);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			AppHost.runOnce();

			tapBook(shelf);

			assertTrue(reachStatus(3));
			assertEquals("bytes=0-;bytes=" + half + "-;", ranges.toString());
			assertArrayEquals(book, Files.readAllBytes(Paths.get(ZIP)));
		} finally {
			cut.countDown();
			link.stop(0);
		}
	}

	private TouchyBooksShelf downloadedBook() throws Exception {
		Files.write(Paths.get(ZIP), book);
		orderBook(true, 3);
		return openShelf();
	}

	/** The featured book's details, and a tap on their price (Get or Install) that downloads it. */
	private void getFromTheStore() throws Exception {
		assertTrue(AppHost.runUntil(() -> AppHost.shown(R.id.featured_banner_0) != null, 20000));
		AppHost.shown(R.id.featured_banner_0).performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.front() instanceof PublicationDetails
				&& ((TextView) AppHost.front().findViewById(R.id.detail_price)).getText().length() > 0, 20000));
		AppHost.front().findViewById(R.id.detail_price).performClick();
		assertTrue(AppHost.runUntil(() -> AppHost.front() instanceof TouchyBooksPhone, 20000));
		assertTrue(reachStatus(3));
	}

	@Test
	public void aBookGotInTheStoreDownloadsInstallsAndOpens() throws Exception {
		getFromTheStore();

		tapBook(openShelf());

		assertTrue(AppHost.runUntil(() -> AppHost.front() instanceof TouchyBooksLauncher
				&& GISceneManager.getSceneManager().getCurrentScene() != null, 20000));
	}

	@Test
	public void aBookDeletedInMyBooksAndGotAgainDownloadsToTheEnd() throws Exception {
		getFromTheStore();
		TouchyBooksShelf shelf = openShelf();
		shelf.findViewById(R.id.edit_shelf).performClick();
		deleteFirstBook((GridView) shelf.findViewById(R.id.myGrid));
		assertTrue(AppHost.runUntil(() -> !new File(ZIP).exists(), 20000));
		((TabHost) phone.findViewById(android.R.id.tabhost)).setCurrentTab(0);

		getFromTheStore();

		assertArrayEquals(book, Files.readAllBytes(Paths.get(ZIP)));
	}

	@Test
	public void aBookLeftWithItsDescriptionOpensItsDetailsInTheStore() throws Exception {
		tapBook(downloadedBook());
		assertTrue(AppHost.runUntil(() -> AppHost.front() instanceof TouchyBooksLauncher
				&& GISceneManager.getSceneManager().getCurrentScene() != null, 20000));

		// What the book's exit_and_show_description action does.
		GITBMacros.showEbookDescriptionOnExit = true;
		GISceneManager.getSceneManager().exit(null);

		assertTrue(AppHost.runUntil(() -> AppHost.front() instanceof PublicationDetails, 20000));
		assertEquals(BOOK, AppHost.front().getIntent().getLongExtra("publicationId", -1));
		assertEquals(0, ((TabHost) phone.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void corruptedZipAndWrongSecureCodeAreRefused() throws Exception {
		TouchyBooksShelf shelf = downloadedBook();
		byte[] corrupted = book.clone();
		corrupted[corrupted.length / 2] ^= 1;
		Files.write(Paths.get(ZIP), corrupted);

		tapBook(shelf);
		assertTrue(AppHost.runUntil(TouchyBooksShelfTest::installAnswered, 20000));
		assertEquals(shelf.getString(R.string.zipCorruptedMessage), dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		Files.write(Paths.get(ZIP), book);
		ContentValues secureCode = new ContentValues();
		secureCode.put("secureCode", "0123456789abcdef0123456789abcdef");
		database().getMDb().update("lol", secureCode, "_id=?", new String[] { String.valueOf(BOOK) });
		tapBook(shelf);
		assertTrue(AppHost.runUntil(TouchyBooksShelfTest::installAnswered, 20000));
		assertEquals(shelf.getString(R.string.integrityMessage), dialogMessage());
		assertFalse(new File("/sdcard/.TouchyBooks/unzip/1").exists());
	}

	@Test
	public void deletingBooksRemovesTheirFilesAndASamplesOrder() throws Exception {
		new OrdersService(app).addOrder(login, SAMPLE, null, 1, CoreConstants.getUserDeviceType());
		Files.write(Paths.get(TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH + SAMPLE + ".zip"), book);
		TouchyBooksShelf shelf = downloadedBook();
		File unzipped = new File("/sdcard/.TouchyBooks/unzip/1/load.plist");
		unzipped.getParentFile().mkdirs();
		Files.write(unzipped.toPath(), new byte[] { 1 });
		GridView grid = (GridView) shelf.findViewById(R.id.myGrid);

		shelf.findViewById(R.id.edit_shelf).performClick();
		for (int book = 0; book < 2; book++) {
			deleteFirstBook(grid);
		}

		assertEquals(1, status());
		assertFalse(OrderQuery.existsOrder(database().getMDb(), SAMPLE));
		assertFalse(new File(ZIP).exists());
		assertFalse(new File(TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH + SAMPLE + ".zip").exists());
		assertFalse(unzipped.getParentFile().exists());
		assertTrue(AppHost.runUntil(() -> grid.getChildCount() == 0
				|| grid.getChildAt(0).findViewById(R.id.grid_cover).getVisibility() != View.VISIBLE, 20000));
	}
}
