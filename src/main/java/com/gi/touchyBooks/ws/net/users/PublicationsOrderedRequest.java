/*
 * Loads the user's orders. The success hook reads the "orders" array from the root JSON object and
 * builds an Order from each entry. It collects the orders in a list in reply order and in a map
 * keyed by each order's publication id, then wraps both in an Orders object for
 * getPurchasedOrders. Error replies are logged and raised as a ManageErrorResponseException with
 * no details, and JSON parse failures as ManageOkResponseException.
 */
package com.gi.touchyBooks.ws.net.users;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.dto.Order;
import com.gi.touchyBooks.ws.dto.Orders;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicationsOrderedRequest extends Request
{
	private static final String LOG_PREFIX = "PublicationsOrderedRequest";

	private Orders purchasedOrders;

	public PublicationsOrderedRequest(String url, Map<String, String> dataParameters)
			throws MalformedURLException
	{
		super(url, dataParameters);
	}

	@Override
	protected void manageOkResponse(Response response) throws ManageOkResponseException
	{
		try
		{
			LogUtility
					.i("TouchyBooksWS", LOG_PREFIX,
							"Petición de las publicaciones del usuario realizada con éxito");

			JSONObject rootJSON = Utilities.getRootElement(response.data);
			JSONArray purchasedPublicationsJSON = rootJSON.getJSONArray("orders");
			// The list keeps every order in array order, while the map gives lookup by publication
			// id.
			LinkedList<Order> ordersListAux = new LinkedList<Order>();
			HashMap<Long, Order> ordersMapAux = new HashMap<Long, Order>();

			for(int i = 0; i < purchasedPublicationsJSON.length(); i++)
			{
				JSONObject orderJSON = purchasedPublicationsJSON.getJSONObject(i);
				Order order = new Order(orderJSON);
				ordersListAux.add(order);
				// If two orders share a publication id, the later one replaces the earlier in the
				// map while both stay in the list, e.g. ids 7, 9, 7 give a list of three and a map
				// of two.
				ordersMapAux.put(order.getPublication().getId(), order);
			}
			// Assigned only after the loop finishes, so a parse failure midway leaves
			// purchasedOrders as it was. An empty array gives an Orders with an empty list and an
			// empty map.
			this.purchasedOrders = new Orders(ordersListAux, ordersMapAux);

			LogUtility
					.i("TouchyBooksWS", LOG_PREFIX,
							"Extracción de información de las publicaciones del usuario realizada con éxito");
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

	public void setPurchasedOrders(Orders purchasedOrders)
	{
		this.purchasedOrders = purchasedOrders;
	}

	public Orders getPurchasedOrders()
	{
		return this.purchasedOrders;
	}
}
