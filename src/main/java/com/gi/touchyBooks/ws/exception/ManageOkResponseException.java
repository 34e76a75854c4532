/*
 * A checked exception with no extra state, constructed from nothing, a message, a cause, or both.
 * Its class is all that tells it apart from the others.
 */
package com.gi.touchyBooks.ws.exception;

public class ManageOkResponseException extends Exception {
	private static final long serialVersionUID = -5788971286578669500L;

	public ManageOkResponseException() {
	}

	public ManageOkResponseException(String detailMessage) {
		super(detailMessage);
	}
		
	public ManageOkResponseException(Throwable throwable) {
		super(throwable);
	}
	
	public ManageOkResponseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
