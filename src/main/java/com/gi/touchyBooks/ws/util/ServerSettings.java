package com.gi.touchyBooks.ws.util;

/**
 * Direccion del servidor de la tienda. Por defecto es el servidor sustituto de esta maquina
 * (stubs/com/gi/storeserver/StoreServer); las pruebas y el arranque lo apuntan al puerto en el que
 * lo inician. El servicio web y los ficheros (portadas, banners, capturas) cuelgan de esta raiz.
 */
public class ServerSettings {

	/** Raiz del servidor, terminada en "/" */
	public static String SERVER_ROOT = "http://127.0.0.1:8765/";

	/** URL base del servicio web */
	public static String getWsBaseUrl() {
		return SERVER_ROOT + "ws/";
	}

	/** URL base de los ficheros estaticos (portadas, banners y capturas) */
	public static String getFilesBaseUrl() {
		return SERVER_ROOT + "files/";
	}
}
