/*
 * Declares scene navigation for a book (forward, back, by index or by name, reload, rewind and
 * exit), plus orientation changes and page-change delegates.
 */
package com.gi.touchybooksmotor.managers;

import android.content.res.Configuration;

import com.gi.touchybooksmotor.managers.delegate.IGIPageChangeDelegate;
import com.gi.touchybooksmotor.views.GIEbookWindow;

import java.util.HashMap;

public interface IGISceneManager
{
	public void exit(Object data);

	public void reloadCurrentScene();

	public Boolean nextScene();

	public Boolean prevScene();

	public void rewind();

	public Integer currentSceneIndex();

	public void goToSceneAtIndex(Integer index);

	public void gotoScene(String sceneName);
	
	public void setOrientation(Configuration newConfig);

    /**
     * GITextManager's constructor registers itself through this method on the shared scene
     * manager.
     */
    public void addPageChangeDelegate(IGIPageChangeDelegate delegate);

    public void removePageChangeDelegate(IGIPageChangeDelegate delegate);
    
    public void runInWindow(GIEbookWindow gieBookWindow, HashMap<String, Object> scriptDict);
}
