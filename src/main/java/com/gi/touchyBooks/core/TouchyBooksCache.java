/*
 * Holds state shared across the app: static maps from id to cover bitmap, banner bitmap and
 * publication, the tab host and the device tiers, plus a lazily created instance that keeps a list
 * of IDestroyable objects. cleanUpStatic recycles the cached bitmaps and empties or nulls the
 * static fields. cleanUp calls destroy on each registered object and drops those that report
 * themselves eraseable.
 */
package com.gi.touchyBooks.core;

import android.graphics.Bitmap;
import android.widget.TabHost;

import com.gi.touchyBooks.ws.dto.DeviceTiers;
import com.gi.touchyBooks.ws.dto.Publication;

import java.util.HashMap;
import java.util.LinkedList;

//Singleton
public class TouchyBooksCache {
	private static TouchyBooksCache instance;
	private LinkedList<IDestroyable> destroyables;

	static public HashMap<Long, Bitmap> covers;
	static public HashMap<Long, Bitmap> banners;

	static public HashMap<Long, Publication> publicationsMap;

	static public TabHost tabHost;

	static public DeviceTiers deviceTiers = null;

	private TouchyBooksCache() {
	}

	/**
	 * Creates the single instance on the first call and returns the same one afterwards.
	 */
	public static TouchyBooksCache getInstance() {
		if (instance == null) {
			instance = new TouchyBooksCache();
		}
		return instance;
	}
	
	public static void cleanUpStatic() {
		if (covers != null) {
			for (Bitmap bitmap : covers.values()) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			covers.clear();
		}

		if (banners != null) {
			for (Bitmap bitmap : banners.values()) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			banners.clear();
		}
		
		if (publicationsMap != null) {
			publicationsMap.clear();
			// Unlike covers and banners, this map is also set to null, so later users must create
			// it again.
			publicationsMap = null;
		}
		
		if (deviceTiers != null) {
			if (deviceTiers.getTiers() != null) {
				deviceTiers.getTiers().clear();
			}
			deviceTiers = null;
		}
		
		// tabHost has no null check, so it must be assigned before this is called.
		tabHost.destroyDrawingCache();
	}

	public void cleanUp() {
		// Eraseable items are collected in aux and removed after the loop, because removing inside
		// the for-each would throw ConcurrentModificationException.
		LinkedList<IDestroyable> aux = new LinkedList<IDestroyable>();
		if (this.destroyables != null) {
			if (!this.destroyables.isEmpty()) {
				for (IDestroyable destroyable : this.destroyables) {
					destroyable.destroy();
					// If it's eraseable we remove it from the list
					if (destroyable.isEraseable())
						aux.add(destroyable);
				}
			}
			this.destroyables.removeAll(aux);
		}
	}

	public LinkedList<IDestroyable> getDestroyables() {
		if (this.destroyables == null) {
			this.destroyables = new LinkedList<IDestroyable>();
		}
		return destroyables;
	}

	public void setDestroyables(LinkedList<IDestroyable> destroyables) {
		this.destroyables = destroyables;
	}
}
