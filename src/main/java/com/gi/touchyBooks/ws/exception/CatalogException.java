/*
 * A plain checked exception with the standard no-argument, message, cause and message-with-cause
 * constructors, adding no fields.
 */
package com.gi.touchyBooks.ws.exception;

public class CatalogException extends Exception {
	private static final long serialVersionUID = -8000175977235828443L;
	
	public CatalogException() {
	}
	
	public CatalogException(String detailMessage) {
		super(detailMessage);
	}
	
	public CatalogException(Throwable throwable) {
		super(throwable);
	}
	
	public CatalogException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
