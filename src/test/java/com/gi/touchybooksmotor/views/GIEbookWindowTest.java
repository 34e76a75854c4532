/*
 * Drives the book engine on a book that BookFixture writes and opens before each test and closes
 * after it. Each test sends taps or raw touch events, then moves the engine's clock by a fixed
 * amount with BookFixture.advance. It then checks the scene manager's current scene and the
 * actors' positions, sizes, z order and music. The xlarge-land qualifier runs every test on a
 * large landscape screen.
 */
package com.gi.touchybooksmotor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.gi.libraryutility.util.sound.SimpleAudioEngine;
import com.gi.touchyBooks.shelf.BookFixture;
import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.actors.GINavigableScene;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.GISceneManager;
import com.gi.touchybooksmotor.nodes.cc2d.GITextNode;

import java.util.Arrays;
import java.util.List;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The book engine as the reader joins it: TouchyBooksLauncher opens a book written by the test
 * (BookFixture) and the engine's clock is advanced by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class GIEbookWindowTest {
	/**
	 * One book id serves to write, open and close the fixture, so all three calls must use it.
	 */
	private static final long ID = 7001;

	@Before
	public void openBook() throws Exception {
		BookFixture.write(ID);
		BookFixture.open(ID, false);
	}

	@After
	public void closeBook() {
		BookFixture.close(ID);
	}

	private static GISceneManager manager() {
		return GISceneManager.getSceneManager();
	}

	/**
	 * Allows half a unit of error on each axis, since the positions are floats.
	 */
	private static void assertAt(float x, float y, CGPoint point) {
		assertEquals(x, point.x, 0.5f);
		assertEquals(y, point.y, 0.5f);
	}

	@Test
	public void loadsTheBookWithItsActorsWhereTheBookSaysAndPlaysItsMusic() {
		assertEquals(1.4f, GITBMacros.ebookEngineVersion, 0.001f);
		assertEquals(Arrays.asList("s01", "s02"), manager().getScenesNames());
		assertTrue(manager().getCurrentScene() instanceof GINavigableScene);
		assertEquals("s01", manager().getCurrentScene().getName());
		// Checks the position in the world, not the one relative to the parent, because these
		// actors may sit inside parents.
		assertAt(512, 384, BookFixture.worldPosition(BookFixture.actor("cat")));
		GIActor title = BookFixture.actor("title");
		assertTrue(title.getNode().getCc2dNode() instanceof GITextNode);
		assertAt(512, 650, BookFixture.worldPosition(title));
		assertEquals(600, title.getNode().contentSize().width, 0.5f);
		assertNotNull(BookFixture.actor("nextPageButton"));
		// The first scene shows a next button and no previous button.
		assertNull(BookFixture.actor("prevPageButton"));
		assertTrue(SimpleAudioEngine.sharedEngine().isBackgroundMusicPlaying());
	}

	@Test
	public void aTouchOnAnActorRunsItsTouchActionsAndGoesToTheScene() {
		GIActor cat = BookFixture.actor("cat");
		// The tap lands near the cat; the clock is then moved on so that the touch actions and the
		// scene change can finish.
		BookFixture.tap(CGPoint.ccp(530, 370));
		BookFixture.advance(700);
		assertEquals(5, cat.getNode().zIndex().intValue());
		List<GIActor> siblings = cat.getParent().getChildren();
		for (int i = 1; i < siblings.size(); i++)
			assertTrue(siblings.get(i - 1).getNode().zIndex() <= siblings.get(i).getNode().zIndex());
		assertEquals("s02", manager().getCurrentScene().getName());
		assertNotNull(BookFixture.actor("dog"));
	}

	@Test
	public void aTouchCanChangeTheMusicToAFileNamedWithoutExtension() {
		manager().nextScene();
		BookFixture.advance(700);
		// The music is stopped first, so the check below proves that the tap started it again.
		SimpleAudioEngine.sharedEngine().stopBackgroundMusic();
		BookFixture.tap(CGPoint.ccp(150, 150));
		assertTrue(SimpleAudioEngine.sharedEngine().isBackgroundMusicPlaying());
	}

	@Test
	public void nextPreviousAndRewindButtonsChangeTheScene() {
		BookFixture.touch(MotionEvent.ACTION_DOWN, CGPoint.ccp(1000, 20));
		CCSprite next = (CCSprite) BookFixture.actor("nextPageButton").getNode().getCc2dNode();
		// The button is checked between down and up, while it is held: its texture is then 70
		// wide.
		assertEquals(70, next.getTexture().getContentSize().width, 0.01f);
		BookFixture.touch(MotionEvent.ACTION_UP, CGPoint.ccp(1000, 20));
		BookFixture.advance(1000);
		assertEquals("s02", manager().getCurrentScene().getName());
		// A tap at the bottom left corner goes back one scene.
		BookFixture.tap(CGPoint.ccp(20, 20));
		BookFixture.advance(1000);
		assertEquals("s01", manager().getCurrentScene().getName());
		manager().nextScene();
		BookFixture.advance(1000);
		// From s02, a tap at the top left corner returns to s01, and prevScene then gives false
		// because no scene comes before the first.
		BookFixture.tap(CGPoint.ccp(20, 748));
		BookFixture.advance(1000);
		assertEquals("s01", manager().getCurrentScene().getName());
		assertFalse(manager().prevScene());
	}

	@Test
	public void aDraggedActorFollowsTheFingerAndItsDropRunsTheTargetsAction() {
		GIActor ball = BookFixture.actor("ball");
		BookFixture.touch(MotionEvent.ACTION_DOWN, CGPoint.ccp(200, 200));
		BookFixture.touch(MotionEvent.ACTION_MOVE, CGPoint.ccp(210, 200));
		// The ball ends at 800 while the finger is at 810, so it trails the finger by the 10 units
		// of the first move.
		BookFixture.touch(MotionEvent.ACTION_MOVE, CGPoint.ccp(810, 200));
		assertAt(800, 200, ball.getNode().position());
		BookFixture.touch(MotionEvent.ACTION_UP, CGPoint.ccp(810, 200));
		BookFixture.advance(500);
		// The drop on the target runs its action, which scales the ball to 2 once the clock has
		// moved on.
		assertEquals(2, ball.getNode().scaleX(), 0.01f);

		BookFixture.touch(MotionEvent.ACTION_DOWN, CGPoint.ccp(800, 200));
		BookFixture.touch(MotionEvent.ACTION_MOVE, CGPoint.ccp(800, 500));
		BookFixture.touch(MotionEvent.ACTION_MOVE, CGPoint.ccp(800, 700));
		BookFixture.touch(MotionEvent.ACTION_UP, CGPoint.ccp(800, 700));
		BookFixture.advance(500);
		// Dropped at 800,700, the ball ends back at 200,200: neither where it was dropped nor
		// where this drag started.
		assertAt(200, 200, ball.getNode().position());
	}

	@Test
	public void anAnimationShowsItsFramesOverItsDurationThenRestoresTheFirstOne() {
		GIActor bird = BookFixture.actor("bird");
		BookFixture.advance(300);
		// After 300 of the clock the bird shows a frame 60 wide.
		assertEquals(60, bird.getNode().contentSize().width, 0.01f);
		BookFixture.advance(300);
		// After 600 in all the animation has ended and the first frame, 50 wide, is shown again.
		assertEquals(50, bird.getNode().contentSize().width, 0.01f);
	}

	@Test
	public void aSequenceEndsInItsTargetStateAndAnUnknownActionTypeIsSkipped() {
		GIActor box = BookFixture.actor("box");
		// Moving on by 2000 lets the whole sequence run; the box must then hold its final
		// position, rotation and opacity, with the unknown action type skipped.
		BookFixture.advance(2000);
		assertAt(300, 600, box.getNode().position());
		assertEquals(90, box.getNode().rotation(), 0.01f);
		assertEquals(100, box.getNode().opacity(), 0.01f);
	}
}
