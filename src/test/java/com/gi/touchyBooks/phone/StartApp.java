package com.gi.touchyBooks.phone;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the README's start command does: Robolectric is the host, AppHost does the
 * host's part (storage at /sdcard, device id, the store server's stand-in, the Market stand-in),
 * then the manifest's launcher activity starts, the splash moves on, and the screen reached is
 * printed with its visible texts. Not a test: run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.install();
		try {
			AppHost.launch();
			// The main screen is reached once the store's featured list holds its books.
			AppHost.runUntil(() -> AppHost.front() instanceof TouchyBooksPhone
					&& AppHost.shown(com.gi.touchyBooks.store.R.id.storeView) instanceof ListView
					&& ((ListView) AppHost.shown(com.gi.touchyBooks.store.R.id.storeView)).getChildCount() > 0, 30000);
			Activity screen = AppHost.front();
			StringBuilder out = new StringBuilder("Screens: ");
			for (int i = 0; i < AppHost.started().size(); i++) {
				out.append(i > 0 ? " -> " : "").append(AppHost.started().get(i).getSimpleName());
			}
			out.append("\nScreen reached: ").append(screen.getClass().getName()).append('\n');
			texts(screen.getWindow().getDecorView(), out);
			System.out.print(out);
		} finally {
			AppHost.shutdown();
		}
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
