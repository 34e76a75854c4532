/*
 * A checked exception that may carry the service's Error DTO, the imported dto.Error rather than
 * java.lang.Error. That DTO is stored only through the Error constructor or setError, so getError
 * is null otherwise.
 */
package com.gi.touchyBooks.ws.exception;

import com.gi.touchyBooks.ws.dto.Error;

public class ServerErrorException extends Exception {
	private static final long serialVersionUID = -8000175977235828443L;
	private Error error;
	
	public ServerErrorException() {
	}
	
	public ServerErrorException(Error error) {
		setError(error);
	}
	
	public ServerErrorException(String detailMessage) {
		super(detailMessage);
	}
	
	public ServerErrorException(Throwable throwable) {
		super(throwable);
	}
	
	public ServerErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}
}
