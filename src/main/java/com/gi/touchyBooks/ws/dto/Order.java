/*
 * Pairs an order's date, parsed lazily from the "date" key in yyyy-MM-dd form, with a Publication
 * built eagerly from the nested "publication" object.
 */
package com.gi.touchyBooks.ws.dto;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Extractor {

	public static final String ORDERS = "orders";
	private static final String PUBLICATION = "publication";
	private static final String DATE = "date";
	private Date date;
	private Publication publication;

	public Order(JSONObject jSonObject) throws JSONException {
		super(jSonObject);
		// A missing "publication" key throws JSONException, so construction fails.
		this.publication = new Publication(jSonObject.getJSONObject(
				PUBLICATION));
	}

	/**
	 * This constructor leaves the JSON null, so getDate returns the date given here, or null if
	 * none was given.
	 */
	public Order(Date date, Publication publication) {
		this.date = date;
		this.publication = publication;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		if (this.date == null) {
			this.date = getDateFromJSONObject(DATE);
		}
		return this.date;
	}

	public void setPublication(Publication publication) {
		this.publication = publication;
	}

	public Publication getPublication() {
		return this.publication;
	}
}
