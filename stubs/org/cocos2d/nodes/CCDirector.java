// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.layers.CCScene;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Runs the scenes and keeps the design screen size and the attached view. A scene passed to
 * runWithScene or replaceScene takes over at the end of the next scheduler tick. From runWithScene
 * until pause or destroy, a handler on the main thread ticks the scheduler every animation
 * interval with the time that has passed.
 */
public class CCDirector {
	public static Activity theApp;

	private static CCDirector sharedDirector;

	private CCScene runningScene, nextScene;
	private View openGLView;
	private CGSize screenSize = CGSize.zero();
	private int deviceOrientation = 1;
	private long animationIntervalMillis = 1000 / 60;
	private boolean paused, animating, nextDeltaTimeZero;
	private long lastTick;
	private Handler handler;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			float dt = nextDeltaTimeZero ? 0 : (now - lastTick) / 1000f;
			nextDeltaTimeZero = false;
			lastTick = now;
			CCScheduler.sharedScheduler().tick(dt);
			if (animating)
				handler.postDelayed(this, animationIntervalMillis);
		}
	};

	public static CCDirector sharedDirector() {
		if (sharedDirector == null)
			sharedDirector = new CCDirector();
		return sharedDirector;
	}

	/** Stops the ticks and forgets the director, its scenes and its view. */
	public static void destroy() {
		if (sharedDirector != null)
			sharedDirector.stopAnimation();
		sharedDirector = null;
	}

	public void setAnimationInterval(double seconds) {
		animationIntervalMillis = Math.max(1, Math.round(seconds * 1000));
	}

	/** There is no frame rate to show. */
	public void setDisplayFPS(boolean display) {
	}

	/** 1 portrait, 2 landscape. */
	public void setDeviceOrientation(int orientation) {
		deviceOrientation = orientation;
	}

	public void pause() {
		paused = true;
		stopAnimation();
	}

	/** Ticks again, the first one with dt = 0. */
	public void resume() {
		if (!paused)
			return;
		paused = false;
		nextDeltaTimeZero = true;
		if (runningScene != null || nextScene != null)
			startAnimation();
	}

	public void setNextDeltaTimeZero(boolean zero) {
		nextDeltaTimeZero = zero;
	}

	/** The view is only kept: it gives the touch surface size and posts to the main thread. */
	public void attachInView(View view) {
		openGLView = view;
	}

	public View getOpenGLView() {
		return openGLView;
	}

	/** The design size that scenes and positions are measured in. */
	public void setScreenSize(float width, float height) {
		screenSize = CGSize.make(width, height);
	}

	public CGSize winSize() {
		return CGSize.make(screenSize.width, screenSize.height);
	}

	/**
	 * A point on the attached view, in pixels from its top-left corner, to design coordinates from
	 * the bottom-left corner; null for an orientation other than portrait or landscape.
	 */
	public CGPoint convertToGL(CGPoint uiPoint) {
		if (deviceOrientation != 1 && deviceOrientation != 2)
			return null;
		float surfaceWidth = screenSize.width, surfaceHeight = screenSize.height;
		if (openGLView != null) {
			ViewGroup.LayoutParams params = openGLView.getLayoutParams();
			if (params != null && params.width > 0 && params.height > 0) {
				surfaceWidth = params.width;
				surfaceHeight = params.height;
			} else if (openGLView.getWidth() > 0 && openGLView.getHeight() > 0) {
				surfaceWidth = openGLView.getWidth();
				surfaceHeight = openGLView.getHeight();
			}
		}
		return CGPoint.ccp(uiPoint.x / surfaceWidth * screenSize.width,
				screenSize.height - uiPoint.y / surfaceHeight * screenSize.height);
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void runWithScene(CCScene scene) {
		nextScene = scene;
		startAnimation();
	}

	public void replaceScene(CCScene scene) {
		nextScene = scene;
	}

	/**
	 * Called at the end of each tick. Without a transition the old scene exits and is cleaned up,
	 * then the new one enters. A transition enters with its new scene while the old one keeps
	 * running; when it ends, the old scene exits and the new one, already entered, runs on. A scene
	 * asked for while a transition goes on ends that transition first.
	 */
	public static void setNextScene() {
		CCDirector director = sharedDirector;
		if (director == null || director.nextScene == null)
			return;
		CCScene next = director.nextScene;
		director.nextScene = null;
		CCScene running = director.runningScene;
		if (running instanceof CCTransitionScene) {
			CCTransitionScene transition = (CCTransitionScene) running;
			transition.onExit();
			transition.cleanup();
			running = transition.getInScene();
			if (next == running) {
				director.runningScene = next;
				return;
			}
		}
		if (next instanceof CCTransitionScene) {
			((CCTransitionScene) next).setOutScene(running);
		} else if (running != null) {
			running.onExit();
			running.cleanup();
		}
		director.runningScene = next;
		next.onEnter();
	}

	private void startAnimation() {
		if (animating || paused)
			return;
		animating = true;
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		lastTick = SystemClock.uptimeMillis();
		handler.postDelayed(frame, animationIntervalMillis);
	}

	private void stopAnimation() {
		animating = false;
		if (handler != null)
			handler.removeCallbacks(frame);
	}
}
