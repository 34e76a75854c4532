package com.gi.touchyBooks.core.gui;

import com.gi.androidutilities.gui.OnTabItemsLockedClickListener;

/**
 * Clase usada para alternar los ListAdaptert de los listados usados en la
 * pestaña de biblioteca y tienda para los teléfonos (UI en una sola pestaña)
 * (utilizada como singleton)
 */
public class OnPhoneTabItemsLockedClickListener extends OnTabItemsLockedClickListener {

	protected static OnPhoneTabItemsLockedClickListener onPhoneTabItemsLockedClickListener;

	/**
	 * Constructor por defecto
	 */
	protected OnPhoneTabItemsLockedClickListener() {
		super();
	}

	/**
	 * Obtiene la instancia única de esta clase
	 * 
	 * @return la instancia única de la clase
	 */
	public static OnTabItemsLockedClickListener getInstance() {
		// The instance is created on the first call and reused afterwards. Any state changed
		// through it is seen by every caller, including the store listener.
		if (onPhoneTabItemsLockedClickListener == null) {
			onPhoneTabItemsLockedClickListener = new OnPhoneTabItemsLockedClickListener();
		}
		return onPhoneTabItemsLockedClickListener;
	}
}
