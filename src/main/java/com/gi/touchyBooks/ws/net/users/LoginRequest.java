/*
 * Parses a login reply. The success hook reads the root JSON object and builds a Login from its
 * "user_device_id" and "user" objects, which getLogin then returns. An error reply is logged with
 * its body and raised as a ManageErrorResponseException with no details. A malformed success body
 * becomes a ManageOkResponseException.
 */
package com.gi.touchyBooks.ws.net.users;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.MalformedURLException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends Request
{
	private final static String LOG_PREFIX = "LoginRequest";

	/**
	 * Null until a success reply parses or setLogin is called.
	 */
	private Login login;

	public LoginRequest(String url, Map<String, String> parameters) throws MalformedURLException
	{
		super(url, parameters);
	}

	@Override
	protected void manageOkResponse(Response response) throws ManageOkResponseException
	{
		try
		{
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Petición de login realizada con éxito");

			JSONObject responseJson = Utilities.getRootElement(response.data);

			// Both keys must hold JSON objects. If either is missing or is another type,
			// getJSONObject throws JSONException and login keeps its previous value.
			login = new Login(responseJson.getJSONObject("user_device_id"), responseJson.getJSONObject("user"));

			LogUtility.i("TouchyBooksWS", LOG_PREFIX,
					"Extracción de información de login realizada con éxito");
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

		throw new ManageErrorResponseException();
	}

	public Login getLogin()
	{
		return this.login;
	}

	public void setLogin(Login login)
	{
		this.login = login;
	}
}
