/*
 * Submits a publication rating and reads back the result. The success hook takes the "rating"
 * object from the root JSON of the body and builds a Rating from it, which getRating then returns.
 * Error replies are logged with their body and raised as a ManageErrorResponseException with no
 * details.
 */
package com.gi.touchyBooks.ws.net.users;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.dto.Rating;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.MalformedURLException;
import java.util.Map;

import org.json.JSONObject;

public class RatePublicationRequest extends Request
{
	private static final String LOG_PREFIX = "RatePublicationRequest";

	/**
	 * Null until a success reply parses or setRating is called.
	 */
	private Rating rating;

	public RatePublicationRequest(String url, Map<String, String> parameters) throws MalformedURLException
	{
		super(url, parameters);
	}

	@Override
	protected void manageOkResponse(Response response) throws ManageOkResponseException
	{
		try
		{
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Petición de rating realizada con éxito");

			JSONObject responseJson = Utilities.getRootElement(response.data);

			rating = new Rating(responseJson.getJSONObject("rating"));

			LogUtility.i("TouchyBooksWS", LOG_PREFIX,
					"Extracción de información del nuevo rating realizada con exito");
		}
		catch(Exception e)
		{
			LogUtility.e("TouchyBooksWS", LOG_PREFIX, "Error al parsear la respuesta");
			throw new ManageOkResponseException();
		}
	}

	@Override
	protected void manageErrorResponse(Response response) throws ManageErrorResponseException
	{
		LogUtility.e("TouchyBooksWS", LOG_PREFIX, "El servidor devolvio error: " + response.data);

		// The error body is only logged, so callers cannot tell one server error from another.
		throw new ManageErrorResponseException();
	}

	public void setRating(Rating rating)
	{
		this.rating = rating;
	}

	public Rating getRating()
	{
		return this.rating;
	}
}
