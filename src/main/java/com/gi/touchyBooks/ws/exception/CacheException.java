/*
 * A checked exception with no state of its own, offering the four standard Exception constructors
 * (none, message, cause, or message with cause).
 */
package com.gi.touchyBooks.ws.exception;

public class CacheException extends Exception {
	private static final long serialVersionUID = -8000175977235828443L;
	
	public CacheException() {
	}

	public CacheException(String detailMessage) {
		super(detailMessage);
	}

	public CacheException(Throwable throwable) {
		super(throwable);
	}

	public CacheException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
