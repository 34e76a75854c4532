/*
 * A checked exception with no added state, offering the standard no-argument, message, cause and
 * message-with-cause constructors.
 */
package com.gi.touchyBooks.ws.exception;

public class OrdersException extends Exception {
	private static final long serialVersionUID = -8000175977235828443L;
	
	public OrdersException() {
	}
	
	public OrdersException(String detailMessage) {
		super(detailMessage);
	}
	
	public OrdersException(Throwable throwable) {
		super(throwable);
	}
	
	public OrdersException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
