package com.gi.touchyBooks.ws.net;

/**
 * Respuesta del servidor web: el codigo HTTP y el cuerpo leido como texto UTF-8.
 */
public class Response {

	/** Codigo de estado HTTP */
	public int status;

	/** Cuerpo de la respuesta */
	public String data;

	public Response(int status, String data) {
		this.status = status;
		this.data = data;
	}
}
