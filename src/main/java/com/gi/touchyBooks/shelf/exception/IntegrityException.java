/*
 * Checked exception with the four standard constructors, carrying only a message and/or cause and
 * adding no state of its own.
 */
package com.gi.touchyBooks.shelf.exception;

public class IntegrityException extends Exception {

	private static final long serialVersionUID = -8000175977235828443L;

	public IntegrityException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public IntegrityException(String detailMessage) {
		super(detailMessage);
	}

	public IntegrityException(Throwable throwable) {
		super(throwable);
	}

	public IntegrityException() {
		super();
	}

}
