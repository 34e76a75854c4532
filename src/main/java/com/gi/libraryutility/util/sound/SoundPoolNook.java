/*
 * Plays short sounds through one SoundPool, which the singleton creates on first play, with each
 * sound keyed by its path. playSoundPool loads a path's sample once and caches its id. A request
 * made while that sample is still loading is queued, and the load callback starts it. The stream
 * id of each path is kept, so pause, resume and stop can reach it. stopAllSounds releases the pool
 * and forgets everything, so the next play builds a new pool and reloads the samples.
 */
package com.gi.libraryutility.util.sound;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

/**
 * Effects through a SoundPool, for the Nook e-reader on Android 2.2, where the MediaPlayer
 * effects of SimpleAudioEngine do not work. Each sound is keyed by its path; the stream starts
 * once the sample has loaded.
 */
public class SoundPoolNook {

	private static final int MAX_STREAMS = 8;

	private static SoundPoolNook instance;

	private SoundPool soundPool;
	private final Map<String, Integer> samples = new HashMap<String, Integer>();
	/**
	 * Sample ids whose load has not finished, each mapped to the path to play when it does. A
	 * repeated request meanwhile rewrites the same entry, so only one stream starts.
	 */
	private final Map<Integer, String> loading = new HashMap<Integer, String>();
	/**
	 * Holds only the latest stream of each path, so pause and stop reach the newest play.
	 */
	private final Map<String, Integer> streams = new HashMap<String, Integer>();

	private SoundPoolNook() {
	}

	public static synchronized SoundPoolNook getInstance() {
		if (instance == null) {
			instance = new SoundPoolNook();
		}
		return instance;
	}

	public boolean isNook22() {
		String device = (Build.MANUFACTURER + " " + Build.MODEL).toUpperCase();
		// Matches API 8 only, and only when the upper-cased manufacturer and model contain either
		// name.
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO && (device.contains("NOOK") || device.contains("BARNES"));
	}

	public synchronized void playSoundPool(Context context, String path, boolean isInAsset) throws IOException {
		if (soundPool == null) {
			soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					loaded(sampleId, status);
				}
			});
		}
		Integer sampleId = samples.get(path);
		// A loaded sample plays at once. One still loading falls through and is queued again.
		if (sampleId != null && !loading.containsKey(sampleId)) {
			play(path, sampleId);
			return;
		}
		if (sampleId == null) {
			if (isInAsset) {
				AssetFileDescriptor afd = context.getAssets().openFd(path);
				try {
					sampleId = soundPool.load(afd, 1);
				} finally {
					afd.close();
				}
			} else {
				sampleId = soundPool.load(path, 1);
			}
			samples.put(path, sampleId);
		}
		loading.put(sampleId, path);
	}

	private synchronized void loaded(int sampleId, int status) {
		String path = loading.remove(sampleId);
		// Only status 0, a successful load, starts the stream. Otherwise the request is dropped.
		if (path != null && status == 0) {
			play(path, sampleId);
		}
	}

	private void play(String path, int sampleId) {
		// Full volume on both channels, priority 1, no loop, normal rate.
		streams.put(path, soundPool.play(sampleId, 1, 1, 1, 0, 1));
	}

	public synchronized void pauseSound(String path) {
		Integer stream = streams.get(path);
		if (stream != null) {
			soundPool.pause(stream);
		}
	}

	public synchronized void resumeSound(String path) {
		Integer stream = streams.get(path);
		if (stream != null) {
			soundPool.resume(stream);
		}
	}

	public synchronized void stopSound(String path) {
		Integer stream = streams.remove(path);
		if (stream != null) {
			soundPool.stop(stream);
		}
	}

	public synchronized void stopAllSounds() {
		if (soundPool != null) {
			for (Integer stream : streams.values()) {
				soundPool.stop(stream);
			}
			soundPool.release();
			soundPool = null;
		}
		streams.clear();
		samples.clear();
		loading.clear();
	}
}
