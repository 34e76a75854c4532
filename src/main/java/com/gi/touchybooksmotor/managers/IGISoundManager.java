/*
 * Declares the sound contract GISoundManager implements: background music with timed fades, and
 * effects keyed by file path.
 */
package com.gi.touchybooksmotor.managers;

public interface IGISoundManager
{

	public void playBGMusic();
	public void playBGMusic(String filePath);

	public void enableBgMusic(boolean enable);

	public void stopBGMusic();

	public void enableSoundsEffects(boolean enable);

	public void playSound(String filePath);

	public void pauseSound(String filePath);

	public void pauseAllSounds();

	public void resumeSound(String filePath);

	public void resumeAllSounds();

	public void stopSound(String filePath);

	public void stopAllSounds();

	public void unscheduleUpdate();
	public void fadeOutBgMusic();

	/**
	 * GISoundManager plays at once when t is zero, else fades the old track out, then the new one
	 * in.
	 */
	public void playBGMusic(String filePath, float t);
	public void playBGMusicWithFadeInInterval(float t);
    
	public void stopBGMusicWithFadeInInterval(float t);
	public void fadeInBgMusic();

}
