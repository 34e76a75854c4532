/*
 * A checked exception adding no fields to Exception, constructible with nothing, a message, a
 * cause, or both. Callers can tell it apart from the others only by its class.
 */
package com.gi.touchyBooks.ws.exception;

public class UnhandledServerResponseException extends Exception {
	private static final long serialVersionUID = 5320791327257044959L;

	public UnhandledServerResponseException() {
	}

	public UnhandledServerResponseException(String detailMessage) {
		super(detailMessage);
	}
		
	public UnhandledServerResponseException(Throwable throwable) {
		super(throwable);
	}
	
	public UnhandledServerResponseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
