/*
 * Category DTO over a JSON object; its id comes only from setId and is never read from the JSON.
 */
package com.gi.touchyBooks.ws.dto;

import org.json.JSONObject;

public class Category extends Extractor {

	private Integer id;

	public Category(JSONObject jSonObject) {
		super(jSonObject);
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}
}
