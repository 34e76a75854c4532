/*
 * Wraps a JSON object with a list of tier ids under "tiers" and a "values" object that maps each
 * tier id to an array of {iso_code, price} entries. The constructor builds the Values helper
 * eagerly, so a missing "values" key makes construction fail with JSONException. getTier asks
 * Values to turn the tier's array into an ISO-code-to-price map, then looks up the country in it.
 */
package com.gi.touchyBooks.ws.dto;

import com.gi.touchyBooks.ws.exception.TierNotFoundException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que representa los tiers de la aplicación.
 */
public class DeviceTiers extends Extractor {

	private static final String TIERS = "tiers";
	private static final String VALUES = "values";

	private List<String> tiersId;
	private Values values;

	public DeviceTiers(JSONObject jSonObject) throws JSONException {
		super(jSonObject);
		this.values = new Values(getjSonObject().getJSONObject(VALUES));
	}

	public Double getTier(String tierId, String isoCode)
			throws TierNotFoundException {
		// The map is rebuilt from the JSON on every call; nothing is cached.
		HashMap<String, Double> tierValues = this.values.getTierValues(tierId);
		// Example: with values {"t1":[{"iso_code":"ES","price":0.99}]}, getTier("t1","ES") returns
		// 0.99 and getTier("t1","FR") throws. An entry without a numeric price maps its code to
		// null, so getTier returns null instead of throwing.
		if (tierValues != null && !tierValues.isEmpty()
				&& tierValues.containsKey(isoCode)) {
			return tierValues.get(isoCode);
		}
		throw new TierNotFoundException();
	}

	public List<String> getTiers() {
		if (this.tiersId == null) {
			// Cached after the first successful read; if "tiers" is missing, the result is null
			// and the lookup repeats on the next call.
			this.tiersId = getLinkedStringFromJSONObject(TIERS);
		}
		return this.tiersId;
	}

	/**
	 * Reads the raw "values" object again on each call and returns null instead of throwing when
	 * it is missing.
	 */
	public JSONObject getValues() {
		JSONObject jSonObject = null;
		try {
			jSonObject = getjSonObject().getJSONObject(VALUES);
		} catch (JSONException e) {
		}
		return jSonObject;
	}

	public class Values extends Extractor {

		public Values(JSONObject jSonObject) {
			super(jSonObject);
		}

		/**
		 * Returns an empty map when the tier id is missing or its array holds a non-object
		 * element. If an ISO code appears twice, the later entry overwrites the earlier one.
		 */
		public HashMap<String, Double> getTierValues(String tierId) {
			LinkedList<JSONObject> linkedJSONObjectFromJSONObject = getLinkedJSONObjectFromJSONObject(tierId);
			HashMap<String, Double> tierValuesMap = new HashMap<String, Double>();
			if (linkedJSONObjectFromJSONObject != null) {
				tierValuesMap = new HashMap<String, Double>();
				for (JSONObject tierJsonObject : linkedJSONObjectFromJSONObject) {
					Tier tier = new Tier(tierJsonObject);
					tierValuesMap.put(tier.getIsoCode(), tier.getPrice());
				}
			}
			return tierValuesMap;
		}
	}

	/**
	 * One {iso_code, price} entry of a tier array, read lazily and cached the same way as
	 * CountryTier.
	 */
	public class Tier extends Extractor {

		private static final String ISO_CODE = "iso_code";
		private static final String PRICE = "price";
		private String isoCode;
		private Double price;

		public Tier(JSONObject jSonObject) {
			super(jSonObject);
		}

		public String getIsoCode() {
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
}
