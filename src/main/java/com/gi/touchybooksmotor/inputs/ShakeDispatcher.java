/*
 * Provides one lazily created shared dispatcher, which the GIInputRecognizer constructor registers
 * with; end clears the shared instance so the next sharedInstance call creates a new one.
 */
package com.gi.touchybooksmotor.inputs;

/**
 * Singleton dispatcher of shake events. Its listener handling methods are
 * empty.
 * 
 * This class implements IShakeEventListenerProtocol
 * 
 */
public class ShakeDispatcher implements IShakeDispatcher,
		IShakeEventListenerProtocol {

	/**
	 * Public, so code can read or replace the shared instance without going through
	 * sharedInstance.
	 */
	public static ShakeDispatcher sharedShakeDispatcherSingleton;

	public static ShakeDispatcher sharedInstance() {

		if (sharedShakeDispatcherSingleton == null) {
			sharedShakeDispatcherSingleton = new ShakeDispatcher();

		}

		return sharedShakeDispatcherSingleton;
	}

	public ShakeDispatcher() {

	}

	@Override
	public void addShakeListener(Class clazz) {

	}

	@Override
	public void removeAllShakeHandlers() {

	}

	@Override
	public void removeShakeHandler(Object clazz) {

	}

	public static void end() {
		sharedShakeDispatcherSingleton = null;
	}

}
