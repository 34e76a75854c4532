/*
 * A checked exception with no extra state, offering the standard constructors that take nothing, a
 * message, a cause, or a message and cause.
 */
package com.gi.touchyBooks.ws.exception;

public class TierNotFoundException extends Exception {
	private static final long serialVersionUID = -8000175977235828443L;
	
	public TierNotFoundException() {
	}
	
	public TierNotFoundException(String detailMessage) {
		super(detailMessage);
	}
	
	public TierNotFoundException(Throwable throwable) {
		super(throwable);
	}
	
	public TierNotFoundException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
