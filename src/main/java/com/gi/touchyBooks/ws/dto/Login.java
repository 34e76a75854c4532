/*
 * Pairs a user-device JSON object with a User built from a second JSON object in the constructor.
 * The device id is read lazily from the device object's "id" key.
 */
package com.gi.touchyBooks.ws.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Extractor {

	private static final String ID = "id";
	/**
	 * Not used by the lookup below, which reads the "id" key.
	 */
	public static final String USER_DEVICE_ID = "user_device_id";

	private Long userDeviceId;
	private User user;

	public Login(JSONObject jSonObjectUserDevice, JSONObject jSonObjectUser)
			throws JSONException {
		super(jSonObjectUserDevice);
		this.user = new User(jSonObjectUser);
	}

	@Override
	public String toString() {
		// Prints only the user-device JSON; the User is left out.
		return getjSonObject().toString();
	}

	public void setUserDeviceId(Long userDeviceId) {
		this.userDeviceId = userDeviceId;
	}

	public Long getUserDeviceId() {
		if (this.userDeviceId == null) {
			this.userDeviceId = getLongFromJSONObject(ID);
		}
		return this.userDeviceId;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return this.user;
	}
}
