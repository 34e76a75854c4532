/*
 * Wraps an error response's JSON object, exposing its "error" and "message" strings. Each is read
 * lazily on the first get and cached; setters override the JSON values.
 */
package com.gi.touchyBooks.ws.dto;

import org.json.JSONObject;

public class Error extends Extractor {

	private static final String ERROR = "error";
	private static final String MESSAGE = "message";
	private String error;
	private String message;

	public Error(JSONObject jSonObject) {
		super(jSonObject);
	}

	public String getError() {
		// If the key is missing, the field stays null and the lookup repeats on each call.
		if (this.error == null) {
			this.error = getStringFromJSONObject(ERROR);
		}
		return this.error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMessage() {
		if (this.message == null) {
			this.message = getStringFromJSONObject(MESSAGE);
		}
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
