package com.gi.touchyBooks.core.exception;

/**
 * Excepcion que se lanza cuando se produce un error al conectar con el
 * servicio de descarga
 */
public class DownloadServiceBindingException extends Exception {

	/**
	 * This value is the same as in the other exception classes. Java checks the UID per class, so
	 * sharing it does not tie the classes together. Change it only when the serialized form
	 * changes.
	 */
	private static final long serialVersionUID = 4187663067831408430L;

	/**
	 * Constructor sin parametros
	 */
	public DownloadServiceBindingException() {
		super();
	}

	/**
	 * Constructor con parametros
	 * 
	 * @param detailMessage
	 *            El mensaje de la excepcion
	 */
	public DownloadServiceBindingException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Constructor con parametros
	 * 
	 * @param throwable
	 *            El error de la excepcion
	 */
	public DownloadServiceBindingException(Throwable throwable) {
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
	public DownloadServiceBindingException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

}
