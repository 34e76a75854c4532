/*
 * Parses the server reply to an add-order call. On a success reply it reads the root JSON object
 * of the body and builds a Purchase from its "publication" object, which getPurchase then returns.
 * On an error reply it turns the body into an Error and carries it in a
 * ManageErrorResponseException. A JSON parse failure ends in an exception of the matching kind
 * that has no details.
 */
package com.gi.touchyBooks.ws.net.orders;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.dto.Purchase;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.MalformedURLException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrderRequest extends Request
{
	private static final String LOG_PREFIX = "AddOrderRequest";

	/**
	 * Stays null until a success reply parses or setPurchase is called.
	 */
	private Purchase purchase;

	public AddOrderRequest(String url, Map<String, String> dataParameters) throws MalformedURLException
	{
		super(url, dataParameters);
	}

	@Override
	protected void manageOkResponse(Response response) throws ManageOkResponseException
	{
		try
		{
			LogUtility
					.i("TouchyBooksWS", LOG_PREFIX, "Pedido realizada con éxito");

			JSONObject responseJson = Utilities.getRootElement(response.data);
			// A missing or non-object "publication" key makes getJSONObject throw JSONException,
			// which lands in the catch below and leaves purchase unchanged.
			this.purchase = new Purchase(responseJson.getJSONObject("publication"));

			LogUtility.i("TouchyBooksWS", LOG_PREFIX,
					"Extracción de información del pedido realizada con éxito");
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

		try
		{
			JSONObject dataJson = Utilities.getRootElement(response.data);
			com.gi.touchyBooks.ws.dto.Error error = new com.gi.touchyBooks.ws.dto.Error(dataJson);

			// Thrown even when parsing succeeds, so an error reply ends in this exception either
			// way. The catch below covers bodies that are not valid JSON, where no Error can be
			// built.
			throw new ManageErrorResponseException(error);
		}
		catch(JSONException e)
		{
			throw new ManageErrorResponseException();
		}
	}

	public void setPurchase(Purchase purchase)
	{
		this.purchase = purchase;
	}

	public Purchase getPurchase()
	{
		return purchase;
	}
}
