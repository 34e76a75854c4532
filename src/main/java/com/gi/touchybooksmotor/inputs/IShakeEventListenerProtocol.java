package com.gi.touchybooksmotor.inputs;

/**
 * This interface has to be implemented by any class that wants to add logic on
 * the detecting of the shake event
 * 
 */
public interface IShakeEventListenerProtocol {

}
