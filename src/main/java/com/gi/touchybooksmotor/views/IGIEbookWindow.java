/*
 * Lifecycle contract for an ebook window: version check, run, exit-description flag, and pause,
 * resume, background, memory and time-change hooks.
 */
package com.gi.touchybooksmotor.views;

import java.io.IOException;

public interface IGIEbookWindow {
	
	public Boolean ebookVersionIsSupported(String file);
	
	public void run() throws IOException;
	
	public Boolean showEbookDescriptionOnExit();
	

	public void resume();
	public void pause();
	public void end();
	public void memoryWarning();
	public void enterBackground();
	public void exitBackground();
	public void siginificantTimeChange();
 

}
