package com.gi.touchybooksmotor.managers.delegate;

/**
 * Callback target for the scene manager; ebookExit is its only notification.
 */
public interface IGISceneManagerDelegate {
	
	/**
	 * En este metodo se recibira la notificacion cuando se solicite al GISceneManager
	 * salir del ebook abierto. 
	 */
	public void ebookExit();
	
}
