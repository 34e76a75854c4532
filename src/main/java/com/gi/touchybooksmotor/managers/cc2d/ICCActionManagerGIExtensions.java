package com.gi.touchybooksmotor.managers.cc2d;

/**
 * Interfaz de la clase CCActionManagerGIExtensions 
 * q permitira consultar si un nodo x tiene mas acciones q ejecutar
 */
public interface ICCActionManagerGIExtensions {
	

}
