/*
 * Checked exception signalling that an update failed. Its constructors pass message and cause
 * straight to Exception, so callers must catch or declare it.
 */
package com.gi.touchyBooks.db.query.exception;

public class UpdateException extends Exception {
	

	
	private static final long serialVersionUID = -8000175977235828443L;

	public UpdateException() {
		super();
	}

	public UpdateException(String detailMessage) {
		super(detailMessage);
	}

	public UpdateException(Throwable throwable) {
		super(throwable);
	}

	public UpdateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
