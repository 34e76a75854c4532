/*
 * Contract for registering and removing shake listeners by class or object.
 */
package com.gi.touchybooksmotor.inputs;

public interface IShakeDispatcher {

	public void addShakeListener(Class clazz);

	public void removeAllShakeHandlers();

	public void removeShakeHandler(Object clazz);

}
