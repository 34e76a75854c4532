/*
 * Checked exception signalling that an insert failed. Its constructors pass message and cause
 * straight to Exception, so callers must catch or declare it.
 */
package com.gi.touchyBooks.db.query.exception;

public class InsertException extends Exception {
	

	
	private static final long serialVersionUID = -8000175977235828443L;

	public InsertException() {
		super();
	}

	public InsertException(String detailMessage) {
		super(detailMessage);
	}

	public InsertException(Throwable throwable) {
		super(throwable);
	}

	public InsertException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
