/*
 * Declares the helpers TBCAnalyticsManager uses to build parameter maps, to timestamp open reports
 * and to close them by key.
 */
package com.gi.touchyBooks.analytics;

import java.util.HashMap;

public interface ITBCAnalyticsManagerPrivate {
	
	public void closeReportWithKey(String reportKey);
	
	public String checkTbId(Long tbId);
	
	public void addUserInformation(HashMap<String, String> parameters);
	
	public void addTouchyBookInformation(String tbName, Long tbId, HashMap<String, String> parameters);
	
	public void addTimeStampToParameters(HashMap<String, String> parameters);
	
	public void setReportDurationFromParameters(HashMap<String, String> parameters);

}
