package com.gi.touchyBooks.core.gui;

import com.gi.androidutilities.gui.OnTabItemsCleeperListener;

/**
 * Clase usada para alternar los ListAdapters de los listados usados en las
 * pestañas de biblioteca y tienda para tablets (UI en una sola pestaña, que hay
 * que mantener sincronizada con la implementada en la clase concreta para los
 * teléfono) (utilizada como singleton)
 */
public class OnStoreTabItemsCleeperListener extends OnTabItemsCleeperListener {

	protected static OnStoreTabItemsCleeperListener onStoreTabItemsCleeperListener;

	/**
	 * Constructor por defecto
	 */
	protected OnStoreTabItemsCleeperListener() {
		super();
	}

	/**
	 * Desbloquea este listener y también el de la interfaz para teléfonos
	 */
	@Override
	public void unlockTheStreets() {
		super.unlockTheStreets();
		// This also unlocks the phone listener, keeping both UIs in step. getInstance creates that
		// listener if it does not exist yet.
		OnPhoneTabItemsCleeperListener.getInstance().unlockTheStreets();
	}

	/**
	 * Obtiene la instancia única de esta clase
	 * 
	 * @return la instancia única de la clase
	 */
	public static OnTabItemsCleeperListener getInstance() {
		// The instance is created on the first call and reused afterwards. The return type is the
		// base class, so callers see only the base API.
		if (onStoreTabItemsCleeperListener == null) {
			onStoreTabItemsCleeperListener = new OnStoreTabItemsCleeperListener();
		}
		return onStoreTabItemsCleeperListener;
	}
}
