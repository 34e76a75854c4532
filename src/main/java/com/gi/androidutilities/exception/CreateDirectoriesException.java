/*
 * A checked exception whose only state is the detail message its thrower passes in.
 */
package com.gi.androidutilities.exception;

public class CreateDirectoriesException extends Exception {

	private static final long serialVersionUID = 1L;

	public CreateDirectoriesException(String detailMessage) {
		super(detailMessage);
	}
}
