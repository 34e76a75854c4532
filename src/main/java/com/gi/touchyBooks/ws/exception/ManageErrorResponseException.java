/*
 * A checked exception that can carry a service Error DTO. Here Error is the imported
 * com.gi.touchyBooks.ws.dto.Error, which shadows java.lang.Error. The Error constructor leaves the
 * message and cause null.
 */
package com.gi.touchyBooks.ws.exception;

import com.gi.touchyBooks.ws.dto.Error;

public class ManageErrorResponseException extends Exception {
	private static final long serialVersionUID = 3718428078472683931L;
	private Error error;

	public ManageErrorResponseException() {
	}
	
	/**
	 * Only this constructor or setError stores an Error, so getError returns null for exceptions
	 * built any other way.
	 */
	public ManageErrorResponseException(Error error) {
		setError(error);
	}

	public ManageErrorResponseException(String detailMessage) {
		super(detailMessage);
	}
		
	public ManageErrorResponseException(Throwable throwable) {
		super(throwable);
	}
	
	public ManageErrorResponseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}
}
