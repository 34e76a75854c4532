/*
 * Declares two argument-free boolean queries, one for next page and one for previous.
 */
package com.gi.touchybooksmotor.managers.delegate;

public interface IGIPageChangeDelegate {

	public boolean shouldChangeToNextPage();
	public boolean shouldChangeToPrevPage();
	
}
