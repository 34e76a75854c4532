/*
 * Reports the outcome of a newsletter subscription as a boolean instead of raising errors. The
 * success hook sets subscribed to true, and the error hook logs the body and sets it to false, so
 * neither hook throws.
 */
package com.gi.touchyBooks.ws.net.users;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;

import java.net.MalformedURLException;
import java.util.Map;

public class NewsletterSubscribeRequest extends Request
{
	private final static String LOG_PREFIX = "NewsletterSubscribeRequest";

	/**
	 * Defaults to false, so a request whose reply was never handled reads as not subscribed.
	 */
	private boolean subscribed;

	public NewsletterSubscribeRequest(String url, Map<String, String> dataParameters)
			throws MalformedURLException
	{
		super(url, dataParameters);
	}

	@Override
	protected void manageOkResponse(Response response) throws ManageOkResponseException
	{
		LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Petición de suscripción realizada con éxito");

		this.subscribed = true;
	}

	@Override
	protected void manageErrorResponse(Response response) throws ManageErrorResponseException
	{
		LogUtility.e("TouchyBooksWS", LOG_PREFIX,
				"El servidor devolvio error al suscribirse: " + response.data);

		// Because nothing is thrown here, callers must check getSubscribed to detect a failed
		// subscription.
		this.subscribed = false;
	}

	public void setSubscribed(boolean subscribed)
	{
		this.subscribed = subscribed;
	}

	public boolean getSubscribed()
	{
		return this.subscribed;
	}
}
