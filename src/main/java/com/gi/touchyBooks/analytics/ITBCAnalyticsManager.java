/*
 * Declares the analytics calls the app makes. These cover session start and end, paired opened and
 * closed reports for reading a book and viewing its description, and one-off reports for removals,
 * purchases, downloads and catalog choices.
 */
package com.gi.touchyBooks.analytics;

import android.content.Context;

public interface ITBCAnalyticsManager {
	
	static final String FREE = "free";
	static final String SUBSCRIPTION = "subscription";
	
	/**
	 * store selects the analytics key; the implementation handles 0 and 1 and starts no session
	 * for any other value.
	 */
	public void start(final Context context, int store);
	
	public void end(final Context context);
	
	public void reportTouchyBookOpened(String tbName, Long tbId);
	
	public void reportTouchyBookClosed(Long tbId);
	
	public void reportTouchyBookDescriptionOpened(String tbName, Long tbId, String price);
	
	public void reportTouchyBookDescriptionClosed(Long tbId);
	
	public void reportTouchyBookRemoved(String tbName, Long tbId);
	
	public void reportTouchyBookDemoRemoved(String tbName, Long tbId);
	
	public void reportDemoToFullVersion(String tbName, Long tbId);
	
	public void reportTouchyBookPurchase(String tbName, Long tbId, String price);
	
	public void reportEbookDownloadStart(String tbName, Long tbId);
	
	public void reportStoreLanguagesChanged(String languages);
	
	public void reportTouchyBookMenuHelpUsed();
	
	public void reportTopSelected(String topName);
	
	public void reportNewsTypeSelected(String typeName);
	
	public void reportAgeFilterSelected(String cataegory);
	
	public void reportNewsSectionAccess();

}
