/*
 * A checked exception carrying only what Exception holds, offering the standard no-argument,
 * message, cause and message-with-cause constructors.
 */
package com.gi.touchyBooks.ws.exception;

public class RequestException extends Exception {
	private static final long serialVersionUID = -8000175977235828443L;
	
	public RequestException() {
	}
	
	public RequestException(String detailMessage) {
		super(detailMessage);
	}
	
	public RequestException(Throwable throwable) {
		super(throwable);
	}
	
	public RequestException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
