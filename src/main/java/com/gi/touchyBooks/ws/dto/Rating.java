/*
 * Holds a publication's nested rating object and reads the average rating and the rating count
 * lazily from it, caching each value after a non-null read.
 */
package com.gi.touchyBooks.ws.dto;

import org.json.JSONObject;

public class Rating extends Extractor {
	public static final String RATING = "rating";
	/**
	 * Holds the same key as RATING, so both name the "rating" field inside the nested object.
	 */
	public static final String RATINGS = "rating";
	public static final String NUM_RATINGS = "num_ratings";

	private Integer numRatings;
	private Double rating;

	public Rating(JSONObject jSonObject) {
		super(jSonObject);
	}

	public void setNumRatings(Integer numRatings) {
		this.numRatings = numRatings;
	}

	public Integer getNumRatings() {
		if (this.numRatings == null) {
			this.numRatings = getIntegerFromJSONObject(NUM_RATINGS);
		}
		return this.numRatings;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	public Double getRating() {
		if (this.rating == null) {
			this.rating = getDoubleFromJSONObject(RATING);
		}
		return this.rating;
	}
}
