/*
 * Wraps a language JSON object with "iso_code" and "name". It can be built from a JSONObject, from
 * JSON text, or from an ISO code and name that are assembled into JSON text and parsed by
 * Utilities.getRootElement. Equality and hash code depend only on the ISO code, so two languages
 * with the same code but different names are equal.
 */
package com.gi.touchyBooks.ws.dto;

import com.gi.touchyBooks.ws.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Language extends Extractor {

	public static final String LANGUAGES = "languages";

	private static final String ISO_CODE = "iso_code";
	private static final String NAME = "name";
	private String isoCode;
	private String name;

	public Language(JSONObject jSonObject) {
		super(jSonObject);
	}
	
	public Language() {
		super();
	}
	
	public Language(String isoCode, String name) throws JSONException {
		// Example: ("es", "Español") builds {"iso_code":"es","name":"Español"}. The values are
		// inserted into the text exactly as given.
		super(Utilities.getRootElement("{\"" + ISO_CODE + "\":\"" + isoCode + "\",\"" + NAME + "\":\"" + name + "\"}"));
	}
	
	public Language(String json) throws JSONException {
		super(Utilities.getRootElement(json));
	}

	@Override
	public String toString() {
		// Prints the held JSON, which setters do not change. After the no-argument constructor
		// there is no JSON object, so this call throws NullPointerException.
		return getjSonObject().toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Language)) {
			return false;
		}
		String aux = ((Language) o).getIsoCode();
		String iso = this.getIsoCode();
		// Two languages whose ISO codes are both null compare equal.
		return iso == null ? aux == null : iso.equals(aux);
	}

	@Override
	public int hashCode() {
		// Uses the same ISO code as equals, so equal languages share a hash.
		String iso = this.getIsoCode();
		return iso == null ? 0 : iso.hashCode();
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public String getIsoCode() {
		if (this.isoCode == null) {
			this.isoCode = getStringFromJSONObject(ISO_CODE);
		}
		return this.isoCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		if (this.name == null) {
			this.name = getStringFromJSONObject(NAME);
		}
		return this.name;
	}
}
