/*
 * A checked exception with no message and no cause; only its type tells what failed.
 */
package com.gi.androidutilities.exception;

public class FileNotCompressedException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileNotCompressedException() {
		super();
	}
}
