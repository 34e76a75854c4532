/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.gi.touchybooksmotor.views;

public interface IShakeEnabledUIWindow {

}
