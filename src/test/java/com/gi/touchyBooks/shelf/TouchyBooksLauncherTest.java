/*
 * Runs the reader on the book BookFixture writes before each test and removes after it, on an
 * xlarge landscape configuration. Most tests open the options with two taps on the options button,
 * then build OptionsTabs by hand from the intent the launcher asked to start, and work its tabs:
 * vote shows first, then scenes at 1, effects 2, help 3, exit 4 and back 5. Results OptionsTabs
 * sets are handed back to the launcher with receiveResult, so the book reacts as if the options
 * had really closed. The last test opens the book as a sample and follows its extra buy scene.
 */
package com.gi.touchyBooks.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.gi.libraryutility.util.sound.SimpleAudioEngine;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.core.util.CryptoSharedPreferences;
import com.gi.touchyBooks.phone.AppHost;
import com.gi.touchyBooks.shelf.launch.Help;
import com.gi.touchyBooks.shelf.launch.OptionsTabs;
import com.gi.touchyBooks.shelf.launch.Scenes;
import com.gi.touchyBooks.shelf.launch.TouchyBooksLauncherApp;
import com.gi.touchyBooks.shelf.launch.Vote;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.impl.UsersService;
import com.gi.touchybooksmotor.managers.GISceneManager;
import com.gi.touchybooksmotor.managers.GISoundManager;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader as the shelf starts it, on a book the test writes (BookFixture): the options button,
 * each options tab, the back key and a sample's way to the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TouchyBooksLauncherTest {
	/** A book the store server serves, so that it can be rated. */
	private static final long ID = 1;
	/**
	 * Set by open in each test; results and key events are delivered to this activity directly.
	 */
	private TouchyBooksLauncher launcher;

	@Before
	public void writeBook() throws Exception {
		BookFixture.write(ID);
	}

	@After
	public void closeBook() {
		BookFixture.close(ID);
	}

	private void open(boolean demo) throws Exception {
		// BookFixture.open has already waited for the first scene, so the activity is ready to be
		// tapped.
		launcher = BookFixture.open(ID, demo).get();
	}

	private ImageView optionsButton() {
		// Takes the first ImageView child of the reader's window as the options button; if the
		// window has none, an AssertionError ends the test.
		for (int i = 0; i < TouchyBooksLauncherApp.window.getChildCount(); i++) {
			if (TouchyBooksLauncherApp.window.getChildAt(i) instanceof ImageView)
				return (ImageView) TouchyBooksLauncherApp.window.getChildAt(i);
		}
		throw new AssertionError("no options button");
	}

	/**
	 * Shows the options button's running animation a frame, ms after its first one (the view is
	 * not drawn here, so its 3 s window is stepped by hand).
	 */
	private void optionsButtonFrame(long ms) {
		// The start time is taken once and kept, so successive calls measure ms from the same
		// first frame; a test resets firstFrame to 0 to time a new animation.
		if (firstFrame == 0)
			firstFrame = SystemClock.uptimeMillis();
		// Evaluates the button's animation at that moment, which is how time passes for an
		// animation that is never drawn here.
		optionsButton().getAnimation().getTransformation(firstFrame + ms, new Transformation());
	}

	private long firstFrame;

	/** Two taps on the options button, and the options activity they start. */
	private Intent openOptions() {
		// The first tap starts the button's animation, the frame call starts its window, and the
		// second tap, made at 0 ms within it, asks for OptionsTabs with a result.
		optionsButton().performClick();
		optionsButtonFrame(0);
		optionsButton().performClick();
		return shadowOf(launcher).getNextStartedActivityForResult().intent;
	}

	private OptionsTabs options(Intent intent) {
		// Robolectric only records a started activity, so OptionsTabs is created here from the
		// recorded intent.
		return Robolectric.buildActivity(OptionsTabs.class, intent).setup().get();
	}

	private static View tabImage(OptionsTabs options, int index) {
		// The clickable image inside the tab's view; tests click it for tabs that act on a tap,
		// such as effects, exit and back.
		return options.getTabHost().getTabWidget().getChildTabViewAt(index).findViewById(R.id.tabsImage);
	}

	private static void waitUntilFinishing(Activity activity) throws Exception {
		// Steps the looper for up to 10000 ms and fails the test if the activity never starts
		// finishing.
		assertTrue(AppHost.runUntil(() -> activity.isFinishing(), 10000));
	}

	@Test
	public void theOptionsButtonHighlightsOnATapAndOpensTheOptionsOnASecondWithinThreeSeconds() throws Exception {
		open(false);
		optionsButton().performClick();
		// One tap raises the alpha to 255; stepping to 3001 ms, just past the 3 s window, drops it
		// back to 128, and the tap after that starts nothing because it counts as a new first tap.
		optionsButtonFrame(0);
		assertEquals(255, optionsButton().getImageAlpha());
		optionsButtonFrame(3001);
		assertEquals(128, optionsButton().getImageAlpha());
		optionsButton().performClick();
		assertEquals(null, shadowOf(launcher).getNextStartedActivityForResult());
		// A fresh frame restarts the timing, so the next tap lands inside the window and opens
		// OptionsTabs with the book's id, after which the button is back at 128.
		firstFrame = 0;
		optionsButtonFrame(0);
		optionsButton().performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(OptionsTabs.class.getName(), intent.getComponent().getClassName());
		assertEquals(ID, intent.getLongExtra("publicationId", -1));
		assertEquals(128, optionsButton().getImageAlpha());
	}

	@Test
	public void voteRatesTheBookThroughTheStoreServer() throws Exception {
		// The user logged in at the store, which keeps the login as the store does.
		TouchyBooksCore.userId = AppHost.DEVICE_ID;
		Login login = new UsersService(RuntimeEnvironment.getApplication()).doLogin(CoreConstants.getUserDeviceType(), new Language("en", "English"));
		CryptoSharedPreferences preferences = new CryptoSharedPreferences(RuntimeEnvironment.getApplication(), "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
		// runEditor opens the editor that the puts and commit use; the login is stored before the
		// reader opens.
		preferences.runEditor();
		preferences.putString("user_device_id", login.toString());
		preferences.putString("user", login.getUser().toString());
		preferences.commit();
		open(false);
		OptionsTabs options = options(openOptions());
		Vote vote = (Vote) options.getLocalActivityManager().getCurrentActivity();
		((RatingBar) vote.findViewById(R.id.option_tab_vote_ratingbar)).setRating(4);
		vote.findViewById(R.id.options_tab_vote_button).performClick();
		// Waits up to 10000 ms of looper time for any toast, whose text must then be the success
		// label.
		assertTrue(AppHost.runUntil(() -> ShadowToast.getLatestToast() != null, 10000));
		assertEquals(vote.getString(R.string.rateSuccessLabel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scenesShowsTheScreenshotsAndATapGoesToThatScene() throws Exception {
		open(false);
		Intent intent = openOptions();
		OptionsTabs options = options(intent);
		options.getTabHost().setCurrentTab(1);
		BookFixture.advance(100);
		Scenes scenes = (Scenes) options.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) scenes.findViewById(R.id.scenes_grid);
		// The grid has 6 cells while only 2 page ids are non-empty, one per scene of the book.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(2, scenes.getActualPagesIds().stream().filter(s -> s != null && !s.isEmpty()).count());
		// Position 1 is s02: OptionsTabs finishes with GO_TO_SCENE_INDEX 1, and once that result
		// reaches the launcher, 1000 ms covers the 0.5 s fade before s02 is current.
		grid.performItemClick(null, 1, 1);
		assertTrue(options.isFinishing());
		assertEquals(1, shadowOf((Activity) options).getResultIntent().getIntExtra(Scenes.GO_TO_SCENE_INDEX, -1));
		shadowOf(launcher).receiveResult(intent, shadowOf((Activity) options).getResultCode(), shadowOf((Activity) options).getResultIntent());
		BookFixture.advance(1000);
		assertEquals("s02", GISceneManager.getSceneManager().getCurrentScene().getName());
	}

	@Test
	public void scenesListsASceneThatHasNoScreenshot() throws Exception {
		// With s01's screenshot gone, its entry is empty rather than dropped, so index 1 still
		// lines up with s02.
		new File(BookFixture.bookDir(ID), "screenshots/s01.jpg").delete();
		open(false);
		OptionsTabs options = options(openOptions());
		options.getTabHost().setCurrentTab(1);
		BookFixture.advance(100);
		List<String> ids = ((Scenes) options.getLocalActivityManager().getCurrentActivity()).getActualPagesIds();
		assertEquals("", ids.get(0));
		assertTrue(ids.get(1).endsWith("s02.jpg"));
	}

	@Test
	public void effectsTurnsMusicAndEffectsOffAndOn() throws Exception {
		open(false);
		OptionsTabs options = options(openOptions());
		// The same image toggles: the first click turns both background music and effects off, the
		// second turns both back on.
		tabImage(options, 2).performClick();
		assertFalse(GISoundManager.sharedSoundManager().isBgMusicEnabled());
		assertFalse(GISoundManager.sharedSoundManager().isFxEnabled());
		tabImage(options, 2).performClick();
		assertTrue(GISoundManager.sharedSoundManager().isBgMusicEnabled());
		assertTrue(GISoundManager.sharedSoundManager().isFxEnabled());
	}

	@Test
	public void helpShowsTheHelpPage() throws Exception {
		open(false);
		OptionsTabs options = options(openOptions());
		// The help tab is switched to directly; 100 ms lets its activity start before it is
		// checked.
		options.getTabHost().setCurrentTab(3);
		BookFixture.advance(100);
		assertTrue(options.getLocalActivityManager().getCurrentActivity() instanceof Help);
	}

	@Test
	public void exitAsksAndThenLeavesTheBookForTheShelf() throws Exception {
		open(false);
		Intent intent = openOptions();
		OptionsTabs options = options(intent);
		// Exit's Yes finishes OptionsTabs with result code 1; handing that code to the launcher,
		// with no data, makes the book finish too.
		tabImage(options, 4).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayoutDialogExitYes).performClick();
		assertTrue(options.isFinishing());
		assertEquals(1, shadowOf((Activity) options).getResultCode());
		shadowOf(launcher).receiveResult(intent, 1, null);
		waitUntilFinishing(launcher);
	}

	@Test
	public void backClosesTheOptions() throws Exception {
		open(false);
		OptionsTabs options = options(openOptions());
		// The back tab closes only the options; the launcher keeps running.
		tabImage(options, 5).performClick();
		assertTrue(options.isFinishing());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void theBackKeyAsksNoResumesTheBookAndYesLeavesThroughTheSplash() throws Exception {
		open(false);
		// The back key pauses the music and shows the exit dialog; No dismisses it and the music
		// plays again.
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(SimpleAudioEngine.sharedEngine().isBackgroundMusicPlaying());
		dialog.findViewById(R.id.LinearLayoutDialogExitNo).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(SimpleAudioEngine.sharedEngine().isBackgroundMusicPlaying());
		assertFalse(launcher.isFinishing());

		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Yes puts up another dialog holding an ImageView with id 75 while the launcher finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.LinearLayoutDialogExitYes).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(75) instanceof ImageView);
		waitUntilFinishing(launcher);
	}

	@Test
	public void aSampleEndsInTheBuySceneWhichReturnsTheBookToTheStore() throws Exception {
		open(true);
		List<String> names = GISceneManager.getSceneManager().getScenesNames();
		// A sample gets an extra scene, s01_buy_demo, placed last in the scene list.
		assertEquals("s01_buy_demo", names.get(names.size() - 1));
		GISceneManager.getSceneManager().goToSceneAtIndex(names.size() - 1);
		// 1000 ms lets the move to the buy scene finish before its buy_full_book actor is tapped
		// at its anchor point.
		BookFixture.advance(1000);
		BookFixture.tap(BookFixture.worldPosition(BookFixture.actor("buy_full_book")));
		waitUntilFinishing(launcher);
		// The launcher finishes with RESULT_OK and hands back the book's id under
		// RESULT_DATA_PUBLICATION_ID.
		assertEquals(Activity.RESULT_OK, shadowOf(launcher).getResultCode());
		assertEquals(ID, shadowOf(launcher).getResultIntent().getLongExtra(TouchyBooksLauncher.RESULT_DATA_PUBLICATION_ID, -1));
	}
}
