package com.gi.touchyBooks.store.exception;

/**
 * Excepcion que se lanza cuando un adaptador del store recibe una lista de publicaciones nula
 */
public class NullDataAdapterException extends Exception {

	private static final long serialVersionUID = 4187663067831408430L;

	/**
	 * Constructor sin parametros
	 */
	public NullDataAdapterException() {
		super();
	}

}
