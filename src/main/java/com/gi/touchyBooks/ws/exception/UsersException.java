/*
 * A plain checked exception with the standard no-argument, message, cause and message-with-cause
 * constructors and no state of its own.
 */
package com.gi.touchyBooks.ws.exception;

public class UsersException extends Exception {
	private static final long serialVersionUID = -8000175977235828443L;
	
	public UsersException() {
	}
	
	public UsersException(String detailMessage) {
		super(detailMessage);
	}
	
	public UsersException(Throwable throwable) {
		super(throwable);
	}
	
	public UsersException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
