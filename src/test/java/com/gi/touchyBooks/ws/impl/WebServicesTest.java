/*
 * Runs the client's catalog, users, orders and others services over HTTP against one StoreServer,
 * started once for the whole class on a free loopback port. Each test points
 * ServerSettings.SERVER_ROOT at that server before it calls anything. The tests check the parsed
 * answers, the error codes that exceptions carry, a repeated request that is answered after its
 * server is gone, and the path taken when there is no network.
 */
package com.gi.touchyBooks.ws.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gi.storeserver.StoreServer;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Order;
import com.gi.touchyBooks.ws.dto.Purchase;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.ServerErrorException;
import com.gi.touchyBooks.ws.exception.UsersException;
import com.gi.touchyBooks.ws.util.ServerSettings;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four services against the store server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

	/**
	 * Static and started once, so every test shares this server and the logins and orders it keeps
	 * in memory; tests keep apart by logging in with different device ids.
	 */
	private static StoreServer server;
	private Context context;
	private Language english;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StoreServer();
		// Port 0 lets the system pick a free port, which getPort reads back when the root is
		// built.
		server.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Set again before each test because aRepeatedCacheableGetIsServedFromTheCache points the
		// root at a server of its own and then stops it.
		ServerSettings.SERVER_ROOT = "http://127.0.0.1:" + server.getPort() + "/";
		context = RuntimeEnvironment.getApplication();
		english = new Language("en", "English");
	}

	/**
	 * The device id goes into the static TouchyBooksCore.userId before doLogin runs, so each call
	 * logs in as the device named here.
	 */
	private Login login(String deviceId) throws Exception {
		TouchyBooksCore.userId = deviceId;
		return new UsersService(context).doLogin(6, english);
	}

	@Test
	public void publicationByIdOrMarketId() throws Exception {
		CatalogService catalog = new CatalogService(context);
		// Looks up publication 2 by its id with no market id, then publication 5 by its market id
		// with no id.
		assertEquals("The Dog's Day", catalog.getPublication(2L, null).getName());
		assertEquals(Long.valueOf(5), catalog.getPublication(null, "com.tb.sd.seastories").getId());
		try {
			// Id 99 is not in the catalog, so the lookup must throw CatalogException; fail() is
			// reached only if it does not.
			catalog.getPublication(99L, null);
			fail();
		} catch (CatalogException e) {
		}
	}

	@Test
	public void anAddedOrderIsListedAndDownloadsTheZipOfItsMd5() throws Exception {
		Login login = login("device-order");
		OrdersService orders = new OrdersService(context);
		// Order type 1 asks for the sample; the returned Purchase carries the md5 that the listing
		// and the download are checked against.
		Purchase purchase = orders.addOrder(login, 2L, null, 1, 6);
		Order order = new UsersService(context).getPublicationsOrdered(login, 6).getOrdersMap().get(2L);
		assertEquals(Integer.valueOf(1), order.getPublication().getOrderType());
		assertEquals(purchase.getMd5(), order.getPublication().getMd5());
		try (InputStream in = orders.download(login, 2L, 6).openStream()) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) md5.update(buffer, 0, read);
			// The digest is shown as an unsigned BigInteger padded by %032x to 32 hex digits, so a
			// digest that starts with zero bytes keeps its full length and can match the md5
			// string.
			assertEquals(purchase.getMd5(), String.format("%032x", new BigInteger(1, md5.digest())));
		}
	}

	@Test
	public void anErrorBodyBecomesServerErrorExceptionWithItsError() throws Exception {
		Login login = login("device-paid");
		OrdersService orders = new OrdersService(context);
		try {
			// Type 0 asks for the full book of publication 2, which is refused with error code
			// 3001.
			orders.addOrder(login, 2L, null, 0, 6);
			fail();
		} catch (ServerErrorException e) {
			assertEquals("3001", e.getError().getError());
		}
		try {
			// A market id that is in no publication gives error code 2001 instead.
			orders.addOrder(login, null, "no.such.sku", 0, 6);
			fail();
		} catch (ServerErrorException e) {
			assertEquals("2001", e.getError().getError());
		}
	}

	@Test
	public void aRepeatedCacheableGetIsServedFromTheCache() throws Exception {
		StoreServer own = new StoreServer();
		own.start(0);
		ServerSettings.SERVER_ROOT = "http://127.0.0.1:" + own.getPort() + "/";
		OthersService others = new OthersService(context);
		assertEquals(Double.valueOf(1.99), others.getDeviceTiers(6).getTier("t2", "us"));
		// The server is stopped here, yet the second identical tiers request still answers 1.99,
		// so it can only come from the cache.
		own.stop();
		assertEquals(Double.valueOf(1.99), others.getDeviceTiers(6).getTier("t2", "us"));
		try {
			// The login that follows must fail with UsersException: with the server gone it finds
			// no answer, as it is not served from the cache.
			login("device-cache");
			fail();
		} catch (UsersException e) {
		}
	}

	@Test(expected = NoInternetConnectionException.class)
	public void noConnectionGivesNoInternetConnectionException() throws Exception {
		// Clearing the active network makes the service throw before it makes any request.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new CatalogService(context).getLanguages();
	}
}
