/*
 * Extracts a currency conversion rate from an HTML page. The success hook parses the body with
 * Jsoup, finds the element with id currency_converter_result, takes the text of its first element
 * with class bld, and reads the leading number as a Double. Error replies are ignored, so the rate
 * stays null unless a success reply parses.
 */
package com.gi.touchyBooks.ws.net.others;

import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;

import java.net.MalformedURLException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CurrencyConverterRequest extends Request
{
	private static final String LOG_PREFIX = "CurrencyConverterRequest";

	/**
	 * Null until a success reply parses or the setter is called.
	 */
	private Double currencyConverter;

	public CurrencyConverterRequest(String url, Map<String, String> dataParameters) throws MalformedURLException
	{
		super(url, dataParameters);
	}

	@Override
	protected void manageOkResponse(Response response) throws ManageOkResponseException
	{
		try
		{
			Document doc = Jsoup.parse(response.data);
			Element resultDiv = doc.getElementById("currency_converter_result");
			Element span = resultDiv.getElementsByClass("bld").get(0);
			String result = span.text();
			// Keeps the text before the first space, e.g. "0.8734 EUR" gives "0.8734". With no
			// space, indexOf returns -1 and substring throws.
			result = result.substring(0, result.indexOf(' '));

			this.currencyConverter = Double.parseDouble(result);
		}
		catch(Exception e)
		{
			throw new ManageOkResponseException();
		}
	}

	@Override
	protected void manageErrorResponse(Response response) throws ManageErrorResponseException
	{
		// El convertidor de divisas no soporta gestionar errores
	}

	public void setCurrencyConverter(Double currencyConverter)
	{
		this.currencyConverter = currencyConverter;
	}

	public Double getCurrencyConverter()
	{
		return this.currencyConverter;
	}
}
