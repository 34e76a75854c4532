/*
 * A plain checked exception with no fields beyond Exception, built with nothing, a message, a
 * cause, or a message and cause.
 */
package com.gi.touchyBooks.ws.exception;

public class OthersException extends Exception {
	private static final long serialVersionUID = -8000175977235828443L;
	
	public OthersException() {
	}
	
	public OthersException(String detailMessage) {
		super(detailMessage);
	}
	
	public OthersException(Throwable throwable) {
		super(throwable);
	}
	
	public OthersException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
