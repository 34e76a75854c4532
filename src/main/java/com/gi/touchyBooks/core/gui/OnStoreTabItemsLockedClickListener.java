package com.gi.touchyBooks.core.gui;

import com.gi.androidutilities.gui.OnTabItemsLockedClickListener;

/**
 * Clase usada para alternar los ListAdapters de los listados usados en las
 * pestañas de biblioteca y tienda para tablets (UI en una sola pestaña, que hay
 * que mantener sincronizada con la implementada en la clase concreta para los
 * teléfono) (utilizada como singleton)
 */
public class OnStoreTabItemsLockedClickListener extends OnTabItemsLockedClickListener {

	protected static OnStoreTabItemsLockedClickListener onStoreTabItemsLockedClickListener;

	/**
	 * Constructor por defecto
	 */
	protected OnStoreTabItemsLockedClickListener() {
		super();
	}

	/**
	 * Desbloquea este listener y también el de la interfaz para teléfonos
	 */
	@Override
	public void unlockAll() {
		super.unlockAll();
		// This also unlocks the phone listener, keeping both UIs in step. getInstance creates that
		// listener if it does not exist yet.
		OnPhoneTabItemsLockedClickListener.getInstance().unlockAll();
	}

	/**
	 * Obtiene la instancia única de esta clase
	 * 
	 * @return la instancia única de la clase
	 */
	public static OnTabItemsLockedClickListener getInstance() {
		// The instance is created on the first call and reused afterwards. The return type is the
		// base class, so callers see only the base API.
		if (onStoreTabItemsLockedClickListener == null) {
			onStoreTabItemsLockedClickListener = new OnStoreTabItemsLockedClickListener();
		}
		return onStoreTabItemsLockedClickListener;
	}
}
