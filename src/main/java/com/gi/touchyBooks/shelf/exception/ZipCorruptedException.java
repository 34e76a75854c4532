/*
 * Checked exception with the four standard constructors, carrying only a message and/or cause and
 * adding no state of its own.
 */
package com.gi.touchyBooks.shelf.exception;

public class ZipCorruptedException extends Exception {

	private static final long serialVersionUID = -8000175977235828443L;

	public ZipCorruptedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ZipCorruptedException(String detailMessage) {
		super(detailMessage);
	}

	public ZipCorruptedException(Throwable throwable) {
		super(throwable);
	}

	public ZipCorruptedException() {
		super();
	}

}
