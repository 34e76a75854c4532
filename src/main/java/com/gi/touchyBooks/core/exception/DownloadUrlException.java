package com.gi.touchyBooks.core.exception;

/**
 * Excepcion que se lanza cuando se produce un error creando la url a descargar
 */
public class DownloadUrlException extends Exception {

	/**
	 * This value is the same as in the other exception classes. The UID is checked per class, so
	 * sharing it is harmless. Change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 4187663067831408430L;

	/**
	 * Constructor sin parametros
	 */
	public DownloadUrlException() {
		super();
	}

	/**
	 * Constructor con parametros
	 * 
	 * @param detailMessage
	 *            El mensaje de la excepcion
	 */
	public DownloadUrlException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructor con parametros
	 * 
	 * @param throwable
	 *            El error de la excepcion
	 */
	public DownloadUrlException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructor con parametros
	 * 
	 * @param detailMessage
	 *            El mensaje de la excepcion
	 * @param throwable
	 *            El error de la excepcion
	 */
	public DownloadUrlException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
