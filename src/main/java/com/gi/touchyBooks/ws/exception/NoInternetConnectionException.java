/*
 * A plain checked exception with the four usual constructors (none, message, cause, message with
 * cause), adding no fields or methods of its own.
 */
package com.gi.touchyBooks.ws.exception;

public class NoInternetConnectionException extends Exception {
	private static final long serialVersionUID = 3347845729455573187L;

	public NoInternetConnectionException() {
	}

	public NoInternetConnectionException(String detailMessage) {
		super(detailMessage);
	}
	
	public NoInternetConnectionException(Throwable throwable) {
		super(throwable);
	}
	
	public NoInternetConnectionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
