package com.gi.touchyBooks.ws.net;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.cache.Cache;
import com.gi.touchyBooks.ws.exception.CacheException;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.exception.RequestException;
import com.gi.touchyBooks.ws.exception.UnhandledServerResponseException;
import com.gi.touchyBooks.ws.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Peticion al servicio web. Las subclases gestionan la respuesta correcta (2xx) en
 * manageOkResponse y la de error (4xx/5xx) en manageErrorResponse. Las lecturas con cache activo
 * se sirven desde la cache (clave: la URL del GET) mientras no caduque.
 */
public abstract class Request {

	private static final String LOG_PREFIX = "Request";
	private static final int TIME_OUT = 15000;

	/** URL del servicio web */
	protected String url;

	/** Parametros de la peticion: en la query (GET) o en el cuerpo (POST) */
	protected Map<String, String> params;

	/** true si la respuesta se guarda y se lee de la cache */
	protected boolean cacheEnabled;

	public Request() {
	}

	public Request(String url) throws MalformedURLException {
		this(url, null, false);
	}

	public Request(String url, boolean cacheEnabled) throws MalformedURLException {
		this(url, null, cacheEnabled);
	}

	public Request(String url, Map<String, String> params) throws MalformedURLException {
		this(url, params, false);
	}

	public Request(String url, Map<String, String> params, boolean cacheEnabled) throws MalformedURLException {
		new URL(url);
		this.url = url;
		this.params = params;
		this.cacheEnabled = cacheEnabled;
	}

	/**
	 * URL del GET: la URL con los parametros en la query (si no hay parametros, la URL tal cual).
	 */
	protected URL buildGetURL() throws MalformedURLException {
		return params == null ? new URL(url) : new URL(Utilities.buildUrl(url, params));
	}

	/**
	 * Realiza la peticion por GET, desde la cache si esta activa y tiene la respuesta.
	 */
	public void doGet() throws RequestException, UnhandledServerResponseException, ManageOkResponseException, ManageErrorResponseException {
		URL getUrl;
		try {
			getUrl = buildGetURL();
		} catch (MalformedURLException e) {
			throw new RequestException(e);
		}
		if (cacheEnabled) {
			try {
				Response cached = Cache.getInstance().getValueFromCache(getUrl.toString());
				LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Respuesta obtenida de la cache: " + getUrl);
				manageOkResponse(cached);
				return;
			} catch (CacheException e) {
			}
		}
		execute(getUrl, null);
	}

	/**
	 * Realiza la peticion por POST con los parametros en el cuerpo (form UTF-8).
	 */
	public void doPost() throws RequestException, UnhandledServerResponseException, ManageOkResponseException, ManageErrorResponseException {
		Map<String, String> body = params == null ? new HashMap<String, String>() : params;
		try {
			execute(new URL(url), URLEncodedUtils.format(Utilities.convertMapToNameValuePairList(body), "UTF-8"));
		} catch (MalformedURLException e) {
			throw new RequestException(e);
		}
	}

	private void execute(URL requestUrl, String body) throws RequestException, UnhandledServerResponseException, ManageOkResponseException, ManageErrorResponseException {
		Response response;
		HttpURLConnection connection = null;
		try {
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, (body == null ? "GET " : "POST ") + requestUrl);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				try {
					for (int read; (read = in.read(buffer)) != -1;)
						data.write(buffer, 0, read);
				} finally {
					in.close();
				}
			}
			response = new Response(status, data.toString("UTF-8"));
		} catch (IOException e) {
			LogUtility.e("TouchyBooksWS", LOG_PREFIX, "Error en la peticion: " + e);
			throw new RequestException(e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		if (response.status >= 200 && response.status < 300) {
			manageOkResponse(response);
			if (cacheEnabled && body == null) {
				try {
					Cache.getInstance().setValueIntoCache(requestUrl.toString(), response);
				} catch (CacheException e) {
				}
			}
		} else if (response.status >= 400 && response.status < 600) {
			manageErrorResponse(response);
		} else {
			throw new UnhandledServerResponseException("HTTP " + response.status);
		}
	}

	protected abstract void manageOkResponse(Response response) throws ManageOkResponseException;

	protected abstract void manageErrorResponse(Response response) throws ManageErrorResponseException;
}
