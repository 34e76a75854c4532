package com.gi.androidutilities.util.zip;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Conversor {

	/**
	 * Reads the whole stream as text, line breaks kept, and closes it. A read error gives "".
	 */
	public static String inputStreamToString(InputStream in, String charsetName) {
		StringBuilder text = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(in, charsetName);
			try {
				char[] buffer = new char[4096];
				int read;
				while ((read = reader.read(buffer)) != -1) {
					text.append(buffer, 0, read);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return text.toString();
	}
}
