/*
 * Base class for the DTOs: it holds one JSON object and offers typed lookups that never throw.
 * Each scalar getter returns null when the object is null or the key is missing or cannot be
 * converted. The list and map getters return null when the container is missing, and put a
 * placeholder (an empty string or -1) for elements that cannot be converted. Subclasses call these
 * from their own getters and usually cache the result in a field.
 */
package com.gi.touchyBooks.ws.dto;

import com.gi.androidutilities.util.log.LogUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Extractor {

	private JSONObject jSonObject;
	private static final String LOG_PREFIX = "Extractor";

	public Extractor(JSONObject jSonObject) {
		this.jSonObject = jSonObject;
	}
	
	/**
	 * Leaves the JSON object null, so every lookup returns null until setjSonObject is called.
	 */
	public Extractor() {
		
	}

	protected String getStringFromJSONObject(String valueName) {
		String rightValue = null;
		if (this.jSonObject != null) {
			try {
				rightValue = this.jSonObject.getString(valueName);
			} catch (JSONException e) {
			}
		}
		return rightValue;
	}

	protected Integer getIntegerFromJSONObject(String valueName) {
		int rightValue = -1;
		Integer result = null;
		if (this.jSonObject != null) {
			try {
				rightValue = this.jSonObject.getInt(valueName);
				result = rightValue;
			} catch (JSONException e) {
			}
		}
		return result;
	}
	
	protected Long getLongFromJSONObject(String valueName) {
		long rightValue = -1;
		Long result = null;
		if (this.jSonObject != null) {
			try {
				rightValue = this.jSonObject.getLong(valueName);
				result = rightValue;
			} catch (JSONException e) {
			}
		}
		return result;
	}

	protected Double getDoubleFromJSONObject(String valueName) {
		double rightValue = -1;
		Double result = null;
		if (this.jSonObject != null) {
			try {
				rightValue = this.jSonObject.getDouble(valueName);
				result = rightValue;
			} catch (JSONException e) {
			}
		}
		return result;
	}

	protected Boolean getBooleanFromJSONObject(String valueName) {
		boolean rightValue = false;
		Boolean result = null;
		if (this.jSonObject != null) {
			try {
				rightValue = this.jSonObject.getBoolean(valueName);
				result = rightValue;
			} catch (JSONException e) {
			}
		}
		return result;
	}

	protected Date getDateFromJSONObject(String valueName) {
		Date date = null;
		if (this.jSonObject != null) {
			try {
				String sDate = this.jSonObject.getString(valueName);

				// SimpleDateFormat.parse reads only from the start of the text, so a value with a
				// time suffix after the day yields midnight of that day in the default time zone.
				// Text not in this pattern yields null.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				date = sdf.parse(sDate);
			} catch (JSONException | ParseException e) {
			}
		}
		return date;
	}

	/**
	 * An empty array gives an empty list, not null. A single non-object element makes the whole
	 * result null, because its exception reaches the outer catch; for example, [{...}, 5] returns
	 * null.
	 */
	protected LinkedList<JSONObject> getLinkedJSONObjectFromJSONObject(
			String arrayName) {
		JSONArray jSonArray;
		LinkedList<JSONObject> result = null;
		try {
			if (this.jSonObject != null) {
				jSonArray = this.jSonObject.getJSONArray(arrayName);

				result = new LinkedList<>();
				if (jSonArray != null && jSonArray.length() > 0) {
					for (int i = 0; i < jSonArray.length(); i++) {
						result.add(jSonArray.getJSONObject(i));
					}
				}
			}
		} catch (JSONException e) {
			result = null;
		}

		return result;
	}

	/**
	 * Unlike the object variant, an element that getString rejects becomes "" on its own, so
	 * positions stay aligned with the array.
	 */
	protected LinkedList<String> getLinkedStringFromJSONObject(String arrayName) {
		JSONArray jSonArray;
		LinkedList<String> result = null;
		try {
			if (this.jSonObject != null) {
				jSonArray = this.jSonObject.getJSONArray(arrayName);

				result = new LinkedList<>();
				if (jSonArray != null && jSonArray.length() > 0) {
					for (int i = 0; i < jSonArray.length(); i++) {
						try {
							result.add(jSonArray.getString(i));
						} catch (JSONException e) {
							result.add("");
						}
					}
				}
			}
		} catch (JSONException e) {
			result = null;
		}
		return result;
	}
	
	/**
	 * A non-integer element becomes -1, which cannot be told apart from a real -1 in the array.
	 */
	protected LinkedList<Integer> getLinkedIntegerFromJSONObject(String arrayName) {
		JSONArray jSonArray;
		LinkedList<Integer> result = null;
		try {
			if (this.jSonObject != null) {
				jSonArray = this.jSonObject.getJSONArray(arrayName);

				result = new LinkedList<>();
				if (jSonArray != null && jSonArray.length() > 0) {
					for (int i = 0; i < jSonArray.length(); i++) {
						try {
							result.add(jSonArray.getInt(i));
						} catch (JSONException e) {
							result.add(new Integer(-1));
						}
					}
				}
			}
		} catch (JSONException e) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Reads the nested object named arrayName into a key-to-int map; for example, {"a":1,"b":"x"}
	 * gives {a=1, b=-1}. A missing object returns null and logs at debug level.
	 */
	protected Map<String, Integer> getStringIntegerMapFromJSONObject(
			String arrayName) {
		JSONObject jSonObject;
		Map<String, Integer> result = null;
		try {
			if (this.jSonObject != null) {
				jSonObject = this.jSonObject.getJSONObject(arrayName);

				result = new HashMap<>();
				Iterator<String> keys = jSonObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					try {
						result.put(key, jSonObject.getInt(key));
					} catch (JSONException e) {
						result.put(key, -1);
					}
				}
			}
		} catch (JSONException e) {
			result = null;
			LogUtility.d("TouchyBooksWS", LOG_PREFIX, 
					"No se pudo obtener el elmento: " + arrayName);
		}
		return result;
	}

	/**
	 * Returns the held object itself, so changes made through it are seen by later lookups. Values
	 * that subclasses have already cached are not refreshed.
	 */
	public JSONObject getjSonObject() {
		return this.jSonObject;
	}

	public void setjSonObject(JSONObject jSonObject) {
		this.jSonObject = jSonObject;
	}
}
