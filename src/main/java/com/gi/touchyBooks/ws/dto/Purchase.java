/*
 * Wraps a purchase JSON object and adds client-side download details (URL, start id, notification
 * ids) that are set by callers and never read from JSON. Only the id and md5 fall back to the
 * JSON, and neither value is cached.
 */
package com.gi.touchyBooks.ws.dto;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends Extractor {
	public static final String PUBLICATION = "publication";

	private static final String MD5 = "md5";
	private static final String ID = "id";

	private Long id;
	private String md5;
	private Integer orderType;

	private URL downloadUrl;
	private int startId;
	private String[] notificationId;

	/**
	 * The constructor declares JSONException, so every caller must catch or propagate it even
	 * though only the super call runs here.
	 */
	public Purchase(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The JSON value is returned without being stored, so each call made while id is null repeats
	 * the lookup. The md5 getter below does the same.
	 */
	public Long getId() {
		if (id == null) {
			return getLongFromJSONObject(ID);
		} else {
			return id;
		}
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMd5() {
		if (md5 == null) {
			return getStringFromJSONObject(MD5);
		} else {
			return md5;
		}
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public void setDownloadUrl(URL downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public URL getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * startId is a primitive, so it reads 0 until set, never null.
	 */
	public int getStartId() {
		return startId;
	}

	public void setStartId(int startId) {
		this.startId = startId;
	}

	public String[] getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String[] notificationId) {
		this.notificationId = notificationId;
	}
}
