/*
 * Sends app events to Flurry through one lazily created instance. Each report builds a map of book
 * and user fields as strings and logs it. The opened calls log a timed event and keep their map in
 * activeReports with a start timestamp. The matching closed call turns that timestamp into a
 * duration and ends the event. start opens the Flurry session and also closes any reports still
 * open from before.
 */
package com.gi.touchyBooks.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.gi.androidutilities.util.system.SystemUtility;
import com.gi.touchyBooks.core.TouchyBooksCore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TBCAnalyticsManager implements ITBCAnalyticsManager, ITBCAnalyticsManagerPrivate {
	
	/**
	 * When false, every Flurry call is skipped, but activeReports is still filled and cleared.
	 */
	private static final boolean ENABLE = true;
	
	private static final String ID_FLURRY_GOOGLE_HD = "FLURRY_GOOGLE_HD_KEY_PLACEHOLDER";
	private static final String ID_FLURRY_GOOGLE_SD = "FLURRY_GOOGLE_SD_KEY_PLACEHOLDER";
	private static final String ID_FLURRY_VERIZON_HD = "FLURRY_VERIZON_HD_KEY_PLACEHOLDER";
	private static final String ID_FLURRY_VERIZON_SD = "FLURRY_VERIZON_SD_KEY_PLACEHOLDER";
	
	private static final String K_DURATION_KEY = "Duration"; 
	private static final String K_TIMESTAMP_KEY = "Timestamp";
	
	private static final String K_EVENT_BOOK_READING = "Reading";
	private static final String K_EVENT_BOOK_DESCRIPTION = "Ebook Description";
	private static final String K_EVENT_APPLICATION_USAGE = "Application Life";
	
	private static final String K_EVENT_BOOK_REMOVED = "Ebook Removed";
	private static final String K_EVENT_DEMO_REMOVED = "Demo Removed";
	private static final String K_EVENT_DEMO_TO_FULL = "Demo to Full";
	private static final String K_EVENT_PURCHASE = "Purchase";
	private static final String K_EVENT_DOWNLOAD_START = "Download";
	
	private static final String K_CATALOG_LANGUAGE_CHANGED = "Catalog Language";
	private static final String K_MENU_HELP_USED = "Help Menu Used";
	private static final String K_TOP_SELECTED = "Top selected";
	private static final String K_NEWS_TYPE_SELECTED = "News type selected";
	private static final String K_NEWS_SECTION_ACCESS = "News section access";
	private static final String K_AGE_FILTER_SELECTED = "Age filter selected";
	
	private static final String TOUCHYBOOK_ID = "TouchyBook_id";
	private static final String TOUCHYBOOK_NAME = "TouchyBook_name";
	private static final String TOUCHYBOOK_PRICE = "TouchyBook_price";
	
	private static final String USER_ID = "User_udid";
	private static final String USER_LANGUAGE = "User_language";
	private static final String CATALOG_LANGUAGES = "Catalog_Languages";
	private static final String PENDING_READS = "Pending_reads";
	private static final String NEWS_TYPE = "News_type";
	private static final String AGE_TYPE = "Age_type";
	private static final String TOP_NAME = "Top_name";
	
	private static TBCAnalyticsManager sharedTBCAnalyticsManager;
	
	/**
	 * Open timed reports, keyed by event name plus " - " plus book id, e.g. "Reading - 42". Each
	 * entry holds the logged parameters plus a Timestamp entry until the report is closed.
	 */
	private HashMap<String, HashMap<String, String>> activeReports = new HashMap<String, HashMap<String,String>>();
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static ITBCAnalyticsManager sharedTBCAnalyticsManager() {
		if(sharedTBCAnalyticsManager == null) {
			sharedTBCAnalyticsManager = new TBCAnalyticsManager();
		}
		return sharedTBCAnalyticsManager;
	}

	@Override
	public void start(Context context, int store) {
		String flurryKey = null;
		// Store 0 picks the Google keys and 1 the Verizon keys, and the tablet check chooses
		// within that pair. Any other value leaves flurryKey null, so no session is started.
		switch (store) {
		case 0:
			if(SystemUtility.isVersionTablet()) {
				flurryKey = ID_FLURRY_GOOGLE_SD;
			}else {
				flurryKey = ID_FLURRY_GOOGLE_HD;
			}
			break;
		case 1:
			if(SystemUtility.isVersionTablet()) {
				flurryKey = ID_FLURRY_VERIZON_SD;
			}else {
				flurryKey = ID_FLURRY_VERIZON_HD;
			}
			break;
		}
		if(ENABLE && flurryKey != null) {
			FlurryAgent.onStartSession(context.getApplicationContext(), flurryKey);
		}
		
		// Close the reports left open by a previous session
		if(activeReports != null) {
			for (Iterator<Map.Entry<String, HashMap<String, String>>> it = activeReports.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, HashMap<String, String>> activeReport = it.next();
				// Passing false leaves the map untouched while it is being iterated, since
				// removing entries here would throw ConcurrentModificationException. The map is
				// cleared in one step afterwards.
				closeReportWithKey(activeReport.getKey(), false);
			}
			activeReports.clear();
		}
	}
	
	@Override
	public void end(Context context) {
		if(ENABLE) {
			// Unlike start, this passes the context as given rather than its application context.
			FlurryAgent.onEndSession(context);
		}
	}

	@Override
	public void reportTouchyBookOpened(String tbName, Long tbId) {
		// A null id skips the report entirely, so no timed event is opened.
		String id = checkTbId(tbId);
		if(id != null) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			addTouchyBookInformation(tbName, tbId, parameters);
			addUserInformation(parameters);
			// The final true marks this as a timed event, which closeReportWithKey later ends.
			if(ENABLE) FlurryAgent.logEvent(K_EVENT_BOOK_READING, parameters, true);
			// The timestamp is added after logging; it is read back on close to compute the
			// duration.
			addTimeStampToParameters(parameters);
			
			String reportKey = K_EVENT_BOOK_READING + " - " + id;
			// Opening the same book again replaces the stored map, so the duration is measured
			// from the latest open.
			activeReports.put(reportKey, parameters);
		}
	}

	@Override
	public void reportTouchyBookClosed(Long tbId) {
		String id = checkTbId(tbId);
		if(id != null) {
			String reportKey = K_EVENT_BOOK_READING + " - " + id;
			// Does nothing if no matching open report exists.
			closeReportWithKey(reportKey);
		}
	}

	@Override
	public void reportTouchyBookDescriptionOpened(String tbName, Long tbId, String price) {
		String id = checkTbId(tbId);
		if(id != null) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			addTouchyBookInformation(tbName, tbId, parameters);
			parameters.put(TOUCHYBOOK_PRICE, price);
			addUserInformation(parameters);
			if(ENABLE) FlurryAgent.logEvent(K_EVENT_BOOK_DESCRIPTION, parameters, true);
			addTimeStampToParameters(parameters);
			
			// Uses the same timed flow as reportTouchyBookOpened under a different key prefix, so
			// a book's reading report and description report can be open at once.
			String reportKey = K_EVENT_BOOK_DESCRIPTION + " - " + id;
			activeReports.put(reportKey, parameters);
		}
	}

	@Override
	public void reportTouchyBookDescriptionClosed(Long tbId) {
		String id = checkTbId(tbId);
		if(id != null) {
			String reportKey = K_EVENT_BOOK_DESCRIPTION + " - " + id;
			closeReportWithKey(reportKey);
		}
	}

	@Override
	public void reportTouchyBookRemoved(String tbName, Long tbId) {
		String id = checkTbId(tbId);
		if(id != null) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			addTouchyBookInformation(tbName, tbId, parameters);
			
			addUserInformation(parameters);
			
			// Removal, purchase and similar reports are logged once, untimed, and never enter
			// activeReports.
			if(ENABLE)  FlurryAgent.logEvent(K_EVENT_BOOK_REMOVED, parameters);
		}
	}
	
	@Override
	public void reportTouchyBookDemoRemoved(String tbName, Long tbId) {
		String id = checkTbId(tbId);
		if(id != null) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			addTouchyBookInformation(tbName, tbId, parameters);
			
			addUserInformation(parameters);
			
			if(ENABLE) FlurryAgent.logEvent(K_EVENT_DEMO_REMOVED, parameters);
		}
	}

	@Override
	public void reportDemoToFullVersion(String tbName, Long tbId) {
		// There is no id check here: a null tbId is stored as the string "null" by
		// addTouchyBookInformation.
		HashMap<String, String> parameters = new HashMap<String, String>();
		addTouchyBookInformation(tbName, tbId, parameters);
		
		addUserInformation(parameters);
		
		if(ENABLE) FlurryAgent.logEvent(K_EVENT_DEMO_TO_FULL, parameters);
	}

	@Override
	public void reportTouchyBookPurchase(String tbName, Long tbId, String price) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(TOUCHYBOOK_PRICE, price);
		addTouchyBookInformation(tbName, tbId, parameters);
		
		addUserInformation(parameters);
		
		if(ENABLE) FlurryAgent.logEvent(K_EVENT_PURCHASE, parameters);
	}

	@Override
	public void reportEbookDownloadStart(String tbName, Long tbId) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		addTouchyBookInformation(tbName, tbId, parameters);
		
		addUserInformation(parameters);
		
		if(ENABLE) FlurryAgent.logEvent(K_EVENT_DOWNLOAD_START, parameters);
	}

	@Override
	public void reportStoreLanguagesChanged(String languages) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(CATALOG_LANGUAGES, languages);
		
		addUserInformation(parameters);
		
		if(ENABLE) FlurryAgent.logEvent(K_CATALOG_LANGUAGE_CHANGED, parameters);
	}

	@Override
	public void reportTouchyBookMenuHelpUsed() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		addUserInformation(parameters);
		
		if(ENABLE) FlurryAgent.logEvent(K_MENU_HELP_USED, parameters);
	}

	@Override
	public void reportTopSelected(String topName) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(TOP_NAME, topName);
		
		addUserInformation(parameters);
		
		if(ENABLE) FlurryAgent.logEvent(K_TOP_SELECTED, parameters);
	}

	@Override
	public void reportNewsTypeSelected(String typeName) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(NEWS_TYPE, typeName);
		
		addUserInformation(parameters);
		
		if(ENABLE) FlurryAgent.logEvent(K_NEWS_TYPE_SELECTED, parameters);
	}
	
	@Override
	public void reportAgeFilterSelected(String cataegory) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(AGE_TYPE, cataegory);
		
		addUserInformation(parameters);
		
		if(ENABLE) FlurryAgent.logEvent(K_AGE_FILTER_SELECTED, parameters);
	}

	@Override
	public void reportNewsSectionAccess() {
	}
	
	@Override
	public String checkTbId(Long tbId) {
		// Returns the decimal string of the id, or null when tbId is null. Callers treat null as
		// the signal to skip the report.
		String result = null;
		if(tbId != null) {
			result = String.valueOf(tbId);
		}
		return result;
	}

	@Override
	public void addUserInformation(HashMap<String, String> parameters) {
		// Reads the current user id and phone language on each call, so every event carries the
		// values current when it is built.
		parameters.put(USER_ID, TouchyBooksCore.userId);
		parameters.put(USER_LANGUAGE, SystemUtility.getLanguagePhone());
	}
	
	@Override
	public void addTouchyBookInformation(String tbName, Long tbId, HashMap<String, String> parameters) {
		parameters.put(TOUCHYBOOK_NAME, tbName);
		// String.valueOf on a null Long gives "null" rather than throwing.
		parameters.put(TOUCHYBOOK_ID, String.valueOf(tbId));
	}

	@Override
	public void addTimeStampToParameters(HashMap<String, String> parameters) {
		// Wall-clock time in milliseconds, stored as a string because the map holds only strings.
		parameters.put(K_TIMESTAMP_KEY, String.valueOf(Calendar.getInstance().getTimeInMillis()));
	}

	@Override
	public void setReportDurationFromParameters(HashMap<String, String> parameters) {
		// Only maps stamped by addTimeStampToParameters carry this key, so parseLong sees a
		// numeric string.
		String stringTimeStamp = parameters.get(K_TIMESTAMP_KEY);
		if(stringTimeStamp != null) {
			long timestamp = Long.parseLong(stringTimeStamp);
			// Duration in seconds
			parameters.put(K_DURATION_KEY, String.valueOf((Calendar.getInstance().getTimeInMillis() - timestamp)/1000f));
			// Removing the timestamp means a second call on the same map leaves the duration
			// unchanged.
			parameters.remove(K_TIMESTAMP_KEY);
		}
	}

	/**
	 * Unknown keys are ignored. With removeReport false, the entry stays in activeReports, which
	 * start relies on while it iterates.
	 */
	public void closeReportWithKey(String reportKey, boolean removeReport) {
		HashMap<String, String> parameters = activeReports.get(reportKey);
		if(parameters != null) {
			setReportDurationFromParameters(parameters);
			// Strips the " - id" suffix to recover the event name, e.g. "Ebook Description - 7"
			// becomes "Ebook Description". lastIndexOf splits at the last separator, before the
			// id.
			if(ENABLE) FlurryAgent.endTimedEvent(reportKey.substring(0, reportKey.lastIndexOf(" - ")));
			if(removeReport) {
				activeReports.remove(reportKey);
			}
		}
	}

	@Override
	public void closeReportWithKey(String reportKey) {
		// Public close path: ends the event and drops the report from activeReports.
		closeReportWithKey(reportKey, true);
	}

}
