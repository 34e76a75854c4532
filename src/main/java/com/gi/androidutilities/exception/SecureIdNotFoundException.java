/*
 * A checked exception that carries only the detail message given to its constructor.
 */
package com.gi.androidutilities.exception;

public class SecureIdNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecureIdNotFoundException(String detailMessage) {
		super(detailMessage);
	}
}
