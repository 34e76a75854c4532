package com.gi.touchyBooks.ws.dto;

import org.json.JSONObject;

/**
 * Usuario del servicio web, tal como lo devuelve el login. toString() es el JSON recibido, que se
 * guarda en las preferencias y vuelve a construir el Login.
 */
public class User extends Extractor {

	private static final String ID = "id";

	private Long id;

	public User(JSONObject jSonObject) {
		super(jSonObject);
	}

	@Override
	public String toString() {
		return getjSonObject().toString();
	}

	public Long getId() {
		if (this.id == null) {
			this.id = getLongFromJSONObject(ID);
		}
		return this.id;
	}
}
