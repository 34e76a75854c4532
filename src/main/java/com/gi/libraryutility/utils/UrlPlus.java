/*
 * Fetches the body of a URL as text and parses it as JSON, and checks whether a URL can be opened
 * at all. Both JSON readers go through readContentUrl, which opens the stream, optionally unwraps
 * gzip and joins the lines. They differ only in the parser: org.json gives a JSONObject, while
 * Jackson gives a JsonNode tree.
 */
package com.gi.libraryutility.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UrlPlus {
	
	public final static String ENCODING_UTF8 = "UTF-8";
	
	/**
	 * Connect timeout in milliseconds, used only by existsUrl.
	 */
	private static int TIME_OUT_CONNECTION = 4500;
	
	/**
	 * Tries gzip first by default; plain responses still load through the fallback in
	 * readContentUrl.
	 */
	public static Object readUrlInJson(String adressUrl, String encoding) throws Exception {
		return readUrlInJson(adressUrl, encoding, true);
	}
	
	public static Object readUrlInJson(String adressUrl, String encoding, boolean isCompressGzip) throws Exception {
		String contentUrl = readContentUrl(adressUrl, encoding, isCompressGzip);
		// A top-level JSON value other than an object makes this cast throw ClassCastException.
		JSONObject jSonObject = (JSONObject) new JSONTokener(contentUrl).nextValue();
		return jSonObject;
	}
	
	public static Object readUrlInJsonOldVersion(String adressUrl, String encoding, boolean isCompressGzip) throws Exception {
		String contentUrl = readContentUrl(adressUrl, encoding, isCompressGzip);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(contentUrl, JsonNode.class);
	}
	
	/**
	 * Lines are joined with no separator because readLine drops line terminators, so a body of
	 * "a", newline, "b" becomes "ab". Malformed URLs, unknown encodings and I/O errors are printed
	 * and then rethrown, and the finally block closes both the reader and the raw stream.
	 */
	private static String readContentUrl(String adresssUrl, String encoding, boolean isCompressGzip) throws Exception {
		String contentUrl="";
		InputStream is = null;
		BufferedReader di = null;
		try {
			URL url = new URL(adresssUrl);
			is = url.openStream();
			if(isCompressGzip) {
				try {
					// The GZIPInputStream constructor reads the gzip header, so a body that is not
					// gzip fails here. The bytes it has already consumed are why the stream is
					// reopened below, in a second request, instead of being reused.
					GZIPInputStream gs = new GZIPInputStream(is);
					di = new BufferedReader(new InputStreamReader(gs, encoding));
				}catch(Exception e) {
					// Content is not gzipped: reopen and read it as plain text
					try { is.close(); } catch (IOException ce) {}
					is = url.openStream();
					di = new BufferedReader(new InputStreamReader(is, encoding));
				}
			}else {
				di = new BufferedReader(new InputStreamReader(is, encoding));
			}
			String line;
			while((line = di.readLine()) != null) {				
				contentUrl += StringPlus.replaceString(line, "\\r", "");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if(di != null) { try { di.close(); } catch (IOException ce) {} }
			if(is != null) { try { is.close(); } catch (IOException ce) {} }
		}
		return contentUrl;
	}
	
	public static boolean existsUrl(URL url) {
		boolean exist = false;
		try {
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT_CONNECTION);
			// Any failure to connect or to get the input stream, including the timeout, leaves
			// exist false.
			new InputStreamReader(conn.getInputStream()).close();
			exist = true;
		} catch (Exception e) {}
		return exist;
	}
	
}
