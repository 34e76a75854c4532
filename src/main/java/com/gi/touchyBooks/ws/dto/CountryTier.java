/*
 * Wraps a JSON object holding a country ISO code and price, reading each value lazily on the first
 * get and caching it.
 */
package com.gi.touchyBooks.ws.dto;

import org.json.JSONObject;

public class CountryTier extends Extractor {

	private static final String ISO_CODE = "iso_code";
	private static final String PRICE = "price";
	private String isoCode;
	private Double price;

	public CountryTier(JSONObject jSonObject) {
		super(jSonObject);
	}

	public String getIsoCode() {
		// A null field means "not read yet". A missing key yields null again, so the lookup
		// repeats on every call; a setter value overrides the JSON.
		if (this.isoCode == null) {
			this.isoCode = getStringFromJSONObject(ISO_CODE);
		}
		return this.isoCode;
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public Double getPrice() {
		if (this.price == null) {
			this.price = getDoubleFromJSONObject(PRICE);
		}
		return this.price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
}
