/*
 * Fetches device tier data. The success hook reads the root JSON object of the body and builds a
 * DeviceTiers from the whole object, storing it through setDeviceTiers for getDeviceTiers. An
 * error reply is logged and raised as a ManageErrorResponseException with no details, and a JSON
 * parse failure as a ManageOkResponseException. The three constructors pass straight to the base
 * Request: no URL, a URL, or a URL with a cache flag.
 */
package com.gi.touchyBooks.ws.net.others;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.dto.DeviceTiers;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class TiersRequest extends Request
{
	private final static String LOG_PREFIX = "TiersRequest";

	private DeviceTiers deviceTiers;

	public TiersRequest()
	{
		super();
	}

	public TiersRequest(String url) throws MalformedURLException
	{
		super(url);
	}

	public TiersRequest(String url, boolean cacheEnabled) throws MalformedURLException
	{
		super(url, cacheEnabled);
	}

	@Override
	protected void manageOkResponse(Response response) throws ManageOkResponseException
	{
		try
		{
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Petición del tarifas realizada con exito");

			JSONObject root = Utilities.getRootElement(response.data);
			// The tiers object is the root itself, not a nested key, so whatever getRootElement
			// returns is handed to DeviceTiers as is.
			JSONObject deviceTiersObject = root;
			// Goes through the setter, so a subclass overriding setDeviceTiers also sees parsed
			// results.
			this.setDeviceTiers((new DeviceTiers(deviceTiersObject)));

			LogUtility.i("TouchyBooksWS", LOG_PREFIX,
					"Extracción de información de tarifas realizada con éxito");
		}
		catch(JSONException e)
		{
			LogUtility.e("TouchyBooksWS", LOG_PREFIX, "Error al parsear la respuesta");
			throw new ManageOkResponseException();
		}
	}

	@Override
	protected void manageErrorResponse(Response response) throws ManageErrorResponseException
	{
		LogUtility.e("TouchyBooksWS", LOG_PREFIX, "El servidor devolvio error: " + response.data);

		// The body is only logged, not parsed into an Error, so callers get no server error
		// details from the exception.
		throw new ManageErrorResponseException();
	}

	public DeviceTiers getDeviceTiers()
	{
		return deviceTiers;
	}

	public void setDeviceTiers(DeviceTiers deviceTiers)
	{
		this.deviceTiers = deviceTiers;
	}
}
