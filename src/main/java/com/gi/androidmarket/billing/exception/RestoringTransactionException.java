package com.gi.androidmarket.billing.exception;

/**
 * A restored purchase could not be handed on; the restore skips it and goes on with the next one.
 */
public class RestoringTransactionException extends Exception {
	private static final long serialVersionUID = 1L;

	public RestoringTransactionException() {
		super();
	}
}
