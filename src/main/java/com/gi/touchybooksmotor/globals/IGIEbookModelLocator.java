/*
 * Contract for turning file names into resource paths and adding default extensions.
 */
package com.gi.touchybooksmotor.globals;

public interface IGIEbookModelLocator {
		String pathForResource(String file);
		String completeFile(String file, String defaultExtension);
}
