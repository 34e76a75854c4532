package com.gi.libraryutility.util.sound;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Shared audio engine: one MediaPlayer for the background music and one MediaPlayer for each
 * effect that is playing, keyed by the id that playEffect returns. Paths are asset paths when
 * isInAsset is true, and absolute file paths otherwise.
 */
public class SimpleAudioEngine {

	private static SimpleAudioEngine sharedEngine;

	private MediaPlayer backgroundPlayer;
	/**
	 * Kept exactly as set, because the fades compare them with 0 and 1. They are applied to every
	 * new track.
	 */
	private float backgroundVolumeLeft = 1;
	private float backgroundVolumeRight = 1;

	private final Map<String, MediaPlayer> effects = new HashMap<String, MediaPlayer>();
	private int lastEffectId = 0;

	private SimpleAudioEngine() {
	}

	public static synchronized SimpleAudioEngine sharedEngine() {
		if (sharedEngine == null) {
			sharedEngine = new SimpleAudioEngine();
		}
		return sharedEngine;
	}

	/**
	 * Replaces the current track. A file that cannot be opened or played throws IOException and
	 * leaves the music stopped.
	 */
	public synchronized void playBackgroundMusic(Context context, String path, boolean loop, boolean isInAsset) throws IOException {
		stopBackgroundMusic();
		MediaPlayer player = createPlayer(context, path, isInAsset);
		player.setLooping(loop);
		player.setVolume(backgroundVolumeLeft, backgroundVolumeRight);
		player.start();
		backgroundPlayer = player;
	}

	public synchronized void stopBackgroundMusic() {
		if (backgroundPlayer != null) {
			backgroundPlayer.release();
			backgroundPlayer = null;
		}
	}

	public synchronized boolean isBackgroundMusicPlaying() {
		return backgroundPlayer != null && backgroundPlayer.isPlaying();
	}

	public synchronized void setbackgroundMusicVolume(float left, float right) {
		backgroundVolumeLeft = left;
		backgroundVolumeRight = right;
		if (backgroundPlayer != null) {
			backgroundPlayer.setVolume(left, right);
		}
	}

	public synchronized float getBackgroundVolumeLeft() {
		return backgroundVolumeLeft;
	}

	public synchronized float getBackgroundVolumeRight() {
		return backgroundVolumeRight;
	}

	/**
	 * Plays the effect once and returns its id. The player is released when the effect ends or is
	 * stopped; after that the id does nothing.
	 */
	public synchronized String playEffect(Context context, String path, boolean isInAsset) throws IOException {
		final String id = String.valueOf(++lastEffectId);
		MediaPlayer player = createPlayer(context, path, isInAsset);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				stopEffect(id);
			}
		});
		effects.put(id, player);
		player.start();
		return id;
	}

	public synchronized void pauseEffect(String id) {
		MediaPlayer player = effects.get(id);
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void resumeEffect(String id) {
		MediaPlayer player = effects.get(id);
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	public synchronized void stopEffect(String id) {
		MediaPlayer player = effects.remove(id);
		if (player != null) {
			player.release();
		}
	}

	public synchronized void releaseAllEffects() {
		for (MediaPlayer player : effects.values()) {
			player.release();
		}
		effects.clear();
	}

	private static MediaPlayer createPlayer(Context context, String path, boolean isInAsset) throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			if (isInAsset) {
				AssetFileDescriptor afd = context.getAssets().openFd(path);
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else {
				player.setDataSource(path);
			}
			player.prepare();
			return player;
		} catch (IOException e) {
			player.release();
			throw e;
		} catch (RuntimeException e) {
			// The player refuses a source it cannot play with unchecked exceptions too.
			player.release();
			throw new IOException("Cannot play " + path, e);
		}
	}
}
