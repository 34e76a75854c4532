package com.gi.libraryutility.utils;

public class StringPlus {

	/**
	 * Replaces every match of the regular expression target; null stays null.
	 */
	public static String replaceString(String text, String target, String replacement) {
		if (text == null) {
			return null;
		}
		return text.replaceAll(target, replacement);
	}
}
