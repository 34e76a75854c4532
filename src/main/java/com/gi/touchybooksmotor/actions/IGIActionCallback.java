/*
 * Declares twenty no-argument methods; their names include each selector string that these action
 * classes pass to CCCallFunc, such as "enableActor", "vibrate" and "playSound".
 */
package com.gi.touchybooksmotor.actions;

public interface IGIActionCallback {
	void animateActor();
	void changeTexture();
	void vibrate();
	void stopActorAnimation();
	void enableActor();
	void changeState();
	void playSound();
	void changeBGMusic();
	void enableBGMusic();
	void zIndexChange();
	void changeScene();
	void dropEnd();
	void highlight();
	void particleStart();
	void particleStop();
	void particleChange();
	void applicationLaunchURL();
	void exitAndShowEbookDescription();
	void exit();
	void readModeChange();
}
