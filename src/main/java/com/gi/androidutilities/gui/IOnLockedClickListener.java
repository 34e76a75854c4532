package com.gi.androidutilities.gui;

/**
 * A listener that locks itself on the first click and ignores clicks until it is unlocked.
 */
public interface IOnLockedClickListener {

	/**
	 * Lets the next click through again.
	 */
	void unlock();

	/**
	 * Ignores clicks from now on, without running the action.
	 */
	void lock();
}
