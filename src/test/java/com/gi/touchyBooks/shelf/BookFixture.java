/*
 * Sets up and drives one reader session for the tests. write boots AppHost and writes the plist
 * files, solid-colour images, screenshots and empty music files the book names; open starts
 * TouchyBooksLauncher with the shelf's extras and steps the main looper until the engine shows a
 * scene; close ends the engine's window, deletes the book and shuts the host down. Between open
 * and close, advance steps the clock, actor and worldPosition find nodes in the current scene, and
 * touch and tap turn GL points into MotionEvents on the GL view. Calls go write, open, close,
 * since open needs the files and the device write boots.
 */
package com.gi.touchyBooks.shelf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.gi.touchyBooks.core.TouchyBooksCache;
import com.gi.touchyBooks.phone.AppHost;
import com.gi.touchyBooks.shelf.launch.TouchyBooksLauncherApp;
import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.managers.GISceneManager;
import com.gi.touchybooksmotor.managers.cc2d.GIDirector;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A small book for the reader's tests, written where the shelf unzips books
 * (/sdcard/.TouchyBooks/unzip/<id>/) on the device AppHost boots; it is opened with
 * TouchyBooksLauncher and the extras the shelf gives, the engine's clock is driven and the book is
 * touched in its own (GL) coordinates.
 */
public final class BookFixture {

	/**
	 * Two scenes: s01 holds a touchable cat (raised to z 5, to s02), a text, a draggable ball, a basket and a box
	 * with an enter sequence, a bird with an enter animation; s02 a dog whose touch changes the music.
	 */
	public static final String LOAD_PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<plist version=\"1.0\"><dict>\n"
			+ "<key>motorVersion</key><string>1.4</string>\n"
			+ "<key>coordinateSystem</key><string>iPad</string>\n"
			+ "<key>startScene</key><string>s01</string>\n"
			+ "<key>transition</key><string>CCFadeTransition</string>\n"
			+ "<key>transitionTime</key><string>0.5</string>\n"
			+ "<key>bgMusic</key><string>music.mp3</string>\n"
			+ "<key>nextPageImage</key><string>next.png</string>\n"
			+ "<key>prevPageImage</key><string>prev.png</string>\n"
			+ "<key>rewindImage</key><string>rewind.png</string>\n"
			+ "<key>scenes</key><dict>\n"
			+ " <key>s01</key><dict>\n"
			+ "  <key>hidePrevSceneButton</key><true/><key>hideNextSceneButton</key><false/><key>hideRewindButton</key><true/>\n"
			+ "  <key>sprites</key><dict>\n"
			+ "   <key>cat</key><dict><key>image</key><string>cat.png</string><key>position</key><string>512,384</string>\n"
			+ "    <key>anchor</key><string>0.5,0.5</string><key>boundingBox</key><string>-50,-50,100,100</string>\n"
			+ "    <key>zIndex</key><string>1</string><key>touchable</key><true/><key>loadActionsOnDemand</key><string>false</string>\n"
			+ "    <key>animations</key><dict><key>touch</key><array>\n"
			+ "     <dict><key>type</key><string>CCZIndexChange</string><key>parameters</key><array><string>5</string></array></dict>\n"
			+ "     <dict><key>type</key><string>CCGotoScene</string>\n"
			+ "     <key>parameters</key><array><string>s02</string></array></dict></array></dict></dict>\n"
			+ "   <key>title</key><dict><key>actorType</key><string>CCText</string><key>fontName</key><string>Arial.ttf</string>\n"
			+ "    <key>fontSize</key><string>32</string><key>paragraphs</key><array><string>Hello</string><string>Tap the cat</string></array>\n"
			+ "    <key>fieldSize</key><string>600,120</string><key>fontAlignment</key><string>center</string>\n"
			+ "    <key>position</key><string>512,650</string><key>anchor</key><string>0.5,0.5</string><key>zIndex</key><string>2</string></dict>\n"
			+ "   <key>ball</key><dict><key>image</key><string>ball.png</string><key>position</key><string>200,200</string>\n"
			+ "    <key>anchor</key><string>0.5,0.5</string><key>zIndex</key><string>3</string><key>draggable</key><true/>\n"
			+ "    <key>animations</key><dict>\n"
			+ "     <key>drop</key><array><dict><key>type</key><string>CCDropEnd</string><key>parameters</key><array><array>\n"
			+ "      <dict><key>actor</key><string>basket</string><key>action</key><string>hit</string></dict>\n"
			+ "      <dict><key>actor</key><string>scene</string><key>action</key><string>miss</string></dict></array></array></dict></array>\n"
			+ "     <key>hit</key><array><dict><key>type</key><string>CCScaleTo</string><key>duration</key><string>0.2</string>\n"
			+ "      <key>parameters</key><array><string>2,2</string></array></dict></array>\n"
			+ "     <key>miss</key><array><dict><key>type</key><string>CCMoveTo</string><key>duration</key><string>0.2</string>\n"
			+ "      <key>parameters</key><array><string>200,200</string></array></dict></array></dict></dict>\n"
			+ "   <key>basket</key><dict><key>image</key><string>basket.png</string><key>position</key><string>800,200</string>\n"
			+ "    <key>anchor</key><string>0.5,0.5</string></dict>\n"
			+ "   <key>box</key><dict><key>image</key><string>box.png</string><key>position</key><string>100,600</string>\n"
			+ "    <key>anchor</key><string>0.5,0.5</string><key>animations</key><dict><key>enter</key><array>\n"
			+ "     <dict><key>type</key><string>CCSequence</string><key>parameters</key><array>\n"
			+ "      <dict><key>type</key><string>CCMoveTo</string><key>duration</key><string>0.5</string><key>parameters</key><array><string>300,600</string></array></dict>\n"
			+ "      <dict><key>type</key><string>CCRotateTo</string><key>duration</key><string>0.5</string><key>parameters</key><array><string>90</string></array></dict>\n"
			+ "      <dict><key>type</key><string>CCPropertyAction</string><key>duration</key><string>0.5</string>\n"
			+ "       <key>parameters</key><array><string>opacity</string><string>255</string><string>100</string></array></dict>\n"
			+ "     </array></dict>\n"
			+ "     <dict><key>type</key><string>CCWobble</string><key>duration</key><string>1</string></dict>\n"
			+ "    </array></dict></dict>\n"
			+ "   <key>bird</key><dict><key>image</key><string>bird.png</string><key>position</key><string>900,600</string>\n"
			+ "    <key>animations</key><dict><key>enter</key><array><dict><key>type</key><string>CCAnimate</string>\n"
			+ "     <key>duration</key><string>0.4</string><key>parameters</key><array><string>2</string><string>wings</string><true/></array></dict></array></dict></dict>\n"
			+ "  </dict></dict>\n"
			+ " <key>s02</key><dict>\n"
			+ "  <key>hidePrevSceneButton</key><false/><key>hideNextSceneButton</key><true/><key>hideRewindButton</key><false/>\n"
			+ "  <key>sprites</key><dict><key>dog</key><dict><key>image</key><string>dog</string><key>position</key><string>100,100</string>\n"
			+ "   <key>touchable</key><true/><key>animations</key><dict><key>touch</key><array><dict><key>type</key><string>CCChangeBGMusic</string>\n"
			+ "    <key>duration</key><string>0</string><key>parameters</key><array><string>song</string></array></dict></array></dict></dict></dict>\n"
			+ " </dict>\n"
			+ "</dict></dict></plist>\n";

	/** Two frames of a sprite sheet (wings.png): 40x40, then 60x40. */
	private static final String WINGS_PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<plist version=\"1.0\"><dict><key>metadata</key><dict><key>format</key><integer>0</integer></dict><key>frames</key><dict>\n"
			+ " <key>wings-frame-0.png</key><dict><key>x</key><integer>0</integer><key>y</key><integer>0</integer><key>width</key><integer>40</integer>\n"
			+ "  <key>height</key><integer>40</integer><key>offsetX</key><real>0</real><key>offsetY</key><real>0</real>\n"
			+ "  <key>originalWidth</key><integer>40</integer><key>originalHeight</key><integer>40</integer></dict>\n"
			+ " <key>wings-frame-1.png</key><dict><key>x</key><integer>40</integer><key>y</key><integer>0</integer><key>width</key><integer>60</integer>\n"
			+ "  <key>height</key><integer>40</integer><key>offsetX</key><real>0</real><key>offsetY</key><real>0</real>\n"
			+ "  <key>originalWidth</key><integer>60</integer><key>originalHeight</key><integer>40</integer></dict>\n"
			+ "</dict></dict></plist>\n";

	/**
	 * Only static helpers; never instantiated.
	 */
	private BookFixture() {
	}

	public static File bookDir(long id) {
		// The same id always maps to the same directory, which write, close and the tests that
		// remove a screenshot all share.
		return new File("/sdcard/.TouchyBooks/unzip/" + id);
	}

	/** Boots the device (AppHost: storage at /sdcard, store server) and writes the book, its art, screenshots and music. */
	public static void write(long id) throws Exception {
		AppHost.install();
		File dir = bookDir(id);
		// Runs after AppHost.install, so the files land in the storage it set up; mkdirs on the
		// screenshots folder also creates the book directory itself.
		new File(dir, "screenshots").mkdirs();
		text(new File(dir, "load.plist"), LOAD_PLIST);
		text(new File(dir, "wings.plist"), WINGS_PLIST);
		// 100 px wide covers both frames in WINGS_PLIST, the first spanning x 0 to 40 and the
		// second 40 to 100.
		image(dir, "wings.png", 100, Color.CYAN);
		image(dir, "bird.png", 50, Color.PINK);
		image(dir, "cat.png", 100, Color.ORANGE);
		image(dir, "dog.png", 100, Color.GRAY);
		image(dir, "ball.png", 40, Color.RED);
		image(dir, "basket.png", 100, Color.BLUE);
		image(dir, "box.png", 50, Color.GREEN);
		// Each of the three scene buttons gets a 64 px image under the names LOAD_PLIST gives and
		// a 70 px _on variant, six files in all.
		for (String button : new String[] { "next", "prev", "rewind" }) {
			image(dir, button + ".png", 64, Color.DARK_GRAY);
			image(dir, button + "_on.png", 70, Color.YELLOW);
		}
		// Screenshots are named after the scene ids s01 and s02; one test deletes s01.jpg to see a
		// scene listed without one.
		image(dir, "screenshots/s01.jpg", 60, Color.ORANGE);
		image(dir, "screenshots/s02.jpg", 60, Color.GRAY);
		// The plist names the song as song and the dog image as dog, while the files written carry
		// .mp3 and .png.
		for (String music : new String[] { "music.mp3", "song.mp3" }) {
			new FileOutputStream(new File(dir, music)).close();
			// The files are empty, so each path is registered with ShadowMediaPlayer as 60000 ms
			// long with a 0 ms preparation delay; without this the media player has no information
			// for the path.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, music).getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}

	private static void text(File file, String text) throws IOException {
		OutputStream out = new FileOutputStream(file);
		// Writes the whole string as UTF-8 bytes, replacing any file already there.
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	private static void image(File dir, String name, int size, Color color) throws IOException {
		// A size by size square filled with one colour; the format follows the name, JPEG for .jpg
		// and PNG for anything else.
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, size, size);
		ImageIO.write(image, name.endsWith(".jpg") ? "jpg" : "png", new File(dir, name));
	}

	public static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// each directory is emptied depth first before its own delete, and results of delete are
		// not checked.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** The intent the shelf starts the reader with. */
	public static Intent intent(long id, boolean demo) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The component is named by the package string and the launcher class, so the intent is
		// complete without a Context.
		intent.setClassName("com.gi.touchyBooks.phone", TouchyBooksLauncher.class.getName());
		intent.putExtra("publicationId", id);
		intent.putExtra("publicationName", "Test book " + id);
		intent.putExtra("isInAsset", false);
		// The same unzip/<id>/ tail that bookDir uses, and isInAsset false, point the reader at
		// the files write puts on storage rather than at assets.
		intent.putExtra("externalStoragePath", "unzip/" + id + "/");
		intent.putExtra(TouchyBooksLauncher.IS_DEMO, demo);
		return intent;
	}

	/** Starts the reader and waits until the book's first scene runs. */
	public static ActivityController<TouchyBooksLauncher> open(long id, boolean demo) throws Exception {
		// The shelf runs inside TouchyBooksPhone's tabs, whose host the reader's cache clean-up uses.
		TouchyBooksCache.tabHost = new TabHost(RuntimeEnvironment.getApplication());
		// setup takes the activity through create, start and resume; runUntil then steps the
		// looper for up to 10000 ms until showing holds, and the extra 100 ms lets the first
		// scene's early frames run.
		ActivityController<TouchyBooksLauncher> controller = Robolectric.buildActivity(TouchyBooksLauncher.class, intent(id, demo)).setup();
		AppHost.runUntil(() -> showing(), 10000);
		advance(100);
		return controller;
	}

	/** Whether this reader's window shows its book (a reader an earlier test left may still hold the engine). */
	private static boolean showing() {
		GISceneManager manager = GISceneManager.getSceneManager();
		// The window is compared by identity with TouchyBooksLauncherApp.window; a null manager or
		// a missing current scene also reads as not showing.
		return manager != null && manager.getEbookWindow() == TouchyBooksLauncherApp.window && manager.getCurrentScene() != null;
	}

	/** Lets the engine's clock (and the main looper) run for ms milliseconds. */
	public static void advance(long ms) {
		// idleFor moves the main looper's clock forward by ms and runs each message that falls due
		// within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Ends the engine the way the reader's exit does, so the next test starts clean. */
	public static void close(long id) {
		// The window is ended only when one exists, so close also works for a test that never
		// opened the reader.
		if (TouchyBooksLauncherApp.window != null)
			TouchyBooksLauncherApp.window.end();
		// Files go first and the host last, mirroring write, which installs the host before
		// writing the files.
		delete(bookDir(id));
		AppHost.shutdown();
	}

	public static GIActor actor(String name) {
		// Looks the name up among the current scene's children; with no scene manager or no
		// current scene this throws a NullPointerException.
		return GISceneManager.getSceneManager().getCurrentScene().childByName(name);
	}

	/** World (GL) position of an actor's anchor point. */
	public static CGPoint worldPosition(GIActor actor) {
		// Converting the local zero point relative to the anchor gives the anchor's position in
		// world (GL) coordinates, ready to pass to touch or tap.
		return actor.getNode().convertToWorldSpaceAR(CGPoint.zero());
	}

	/** A touch on the GL view at a point of the book (GL coordinates, y up). */
	public static void touch(int action, CGPoint point) {
		View view = GIDirector.sharedGIDirector().getDirector().getOpenGLView();
		CGSize win = CCDirector.sharedDirector().winSize();
		// Maps GL points (origin bottom left, in winSize units) to view pixels (origin top left,
		// in layout width and height): with winSize 1024x768 and an 1280x800 layout, point 512,384
		// gives x = 512/1024*1280 = 640 and y = (768-384)/768*800 = 400.
		float x = point.x / win.width * view.getLayoutParams().width;
		// The layout params must hold real sizes; MATCH_PARENT or WRAP_CONTENT are negative
		// constants and would give negative coordinates.
		float y = (win.height - point.y) / win.height * view.getLayoutParams().height;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to the pool after dispatch, so it must not be touched again.
		event.recycle();
	}

	public static void tap(CGPoint point) {
		// A down then an up at the same point with no move in between, each stamped with its own
		// uptimeMillis.
		touch(MotionEvent.ACTION_DOWN, point);
		touch(MotionEvent.ACTION_UP, point);
	}

}
