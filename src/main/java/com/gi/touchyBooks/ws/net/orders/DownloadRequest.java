/*
 * Resolves a download link instead of reading a reply. The constructor asks the base Request to
 * build a GET URL from the given URL and parameters and keeps it for getDownloadUrl, so the link
 * is ready as soon as the object exists.
 */
package com.gi.touchyBooks.ws.net.orders;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class DownloadRequest extends Request
{
	private static final String LOG_PREFIX = "DownloadRequest";

	private URL downloadUrl;

	public DownloadRequest(String url, Map<String, String> urlParameters) throws MalformedURLException
	{
		super(url, urlParameters);

		LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Construyendo la URL de descarga");
		// Computed once here; after that, only setDownloadUrl can replace it.
		this.downloadUrl = buildGetURL();
	}

	/**
	 * Both reply hooks are left empty, so running this request leaves downloadUrl as it was.
	 */
	@Override
	protected void manageOkResponse(Response response) throws ManageOkResponseException
	{
		// La petición de descarga no soporta gestionar contenido
	}

	@Override
	protected void manageErrorResponse(Response response) throws ManageErrorResponseException
	{
		// La petición de descarga no soporta gestionar errores
	}

	public void setDownloadUrl(URL downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	public URL getDownloadUrl()
	{
		return this.downloadUrl;
	}
}
