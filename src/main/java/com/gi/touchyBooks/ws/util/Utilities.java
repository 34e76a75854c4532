/*
 * Helpers for the web-service calls: a connectivity guard, conversion of a string map into Apache
 * HttpClient name-value pairs, assembly of a request URL with an encoded query, and parsing of
 * response text into a JSON object. buildUrl relies on convertMapToNameValuePairList to turn its
 * map into pairs before URLEncodedUtils encodes them as UTF-8.
 */
package com.gi.touchyBooks.ws.util;

import android.content.Context;

import com.gi.androidutilities.connectivity.InternetConnection;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utilities
{
	/**
	 * Every service call checks this first: with no data connection it throws
	 * NoInternetConnectionException and makes no request.
	 */
	public static void checkConnection(Context context) throws NoInternetConnectionException
	{
		if(!InternetConnection.thereIsConnection(context)) throw new NoInternetConnectionException();
	}

	/**
	 * Each map entry becomes one BasicNameValuePair, in the map's iteration order. An empty map
	 * yields an empty list, a null map throws IllegalArgumentException, and null values are passed
	 * through unchanged.
	 */
	public static List<NameValuePair> convertMapToNameValuePairList(Map<String,String> parameterDictionary)
	{
		if(parameterDictionary == null) throw new IllegalArgumentException("map");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> parameterEntry : parameterDictionary.entrySet())
		{
			String key = parameterEntry.getKey();
			String value = parameterEntry.getValue();
			NameValuePair parameter = new BasicNameValuePair(key, value);
			parameters.add(parameter);
		}
		return parameters;
	}
	
	public static String buildUrl(String urlString, Map<String,String> parameters) throws MalformedURLException
	{
		if(urlString == null) throw new IllegalArgumentException("url");
		if(parameters == null) throw new IllegalArgumentException("params");
		
		URL url = new URL(urlString);
		try
		{
			URI uri = URIUtils.createURI(url.getProtocol(), url.getHost(), url.getPort(), url.getPath(), URLEncodedUtils.format(convertMapToNameValuePairList(parameters), "UTF-8"), null);
			return uri.toString();			
		}
		catch (URISyntaxException e)
		{
			// A URISyntaxException is rethrown as MalformedURLException carrying the input string,
			// so callers handle a single exception type.
			e.printStackTrace();
			throw new MalformedURLException(urlString);
		}
	}

	public static JSONObject getRootElement(String xml) throws JSONException
	{
		// Parses the argument as JSON text; the top-level value must be an object, or the cast
		// throws ClassCastException.
		return (JSONObject)new JSONTokener(xml).nextValue();
	}
}
