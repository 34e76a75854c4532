package com.gi.androidutilities.exception;

/**
 * Unchecked, because the unzip callers do not declare it; a catch of Exception still maps it.
 */
public class UnzipErrorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnzipErrorException(String detailMessage) {
		super(detailMessage);
	}
}
