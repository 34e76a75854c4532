// Stand-in for cocos2d-android's org.cocos2d API: no drawing and no GL, only the state and behaviour the book engine reads back.
package org.cocos2d.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an XML property list: dict gives a HashMap<String, Object>, array an ArrayList<Object>,
 * integer an Integer, real a Float, true and false a Boolean, and every other element its text as a
 * String. A file that cannot be read or parsed throws RuntimeException.
 */
public class PlistParser {
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> parse(InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			parser.nextTag(); // <plist>
			parser.nextTag();
			return (HashMap<String, Object>) read(parser);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A file in the assets of CCDirector.theApp. */
	public static HashMap<String, Object> parse(String assetPath) {
		try {
			InputStream in = CCDirector.theApp.getAssets().open(assetPath);
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads the element the parser stands on, leaving it on the element's end tag. */
	private static Object read(XmlPullParser parser) throws Exception {
		String tag = parser.getName();
		if (tag.equals("dict")) {
			HashMap<String, Object> dict = new HashMap<String, Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String key = parser.nextText();
				parser.nextTag();
				dict.put(key, read(parser));
			}
			return dict;
		}
		if (tag.equals("array")) {
			ArrayList<Object> array = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG)
				array.add(read(parser));
			return array;
		}
		if (tag.equals("true") || tag.equals("false")) {
			parser.nextTag();
			return Boolean.valueOf(tag.equals("true"));
		}
		String text = parser.nextText();
		if (tag.equals("integer"))
			return Integer.valueOf(text.trim());
		if (tag.equals("real"))
			return Float.valueOf(text.trim());
		return text;
	}

	public static void destroy() {
	}
}
