package com.gi.androidutilities.gui;

/**
 * A listener that locks itself on the first click and ignores clicks until it is unlocked.
 */
public interface IOnHellCleeperListener {

	/**
	 * Lets the next click through again.
	 */
	void unlockThatShit();

	/**
	 * Ignores clicks from now on, without running the action.
	 */
	void lockThatShit();
}
