/*
 * Objects that TouchyBooksCache.cleanUp destroys, then drops from its list when eraseable.
 */
package com.gi.touchyBooks.core;

public interface IDestroyable {
	void destroy();
	boolean isEraseable();
}
