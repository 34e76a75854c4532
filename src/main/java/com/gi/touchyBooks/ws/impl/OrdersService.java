/*
 * Places orders and builds download addresses on the web service's orders paths, starting from the
 * same login parameters as UsersService.loginParams. addOrder sends a POST and keeps a server
 * rejection apart from other failures; download only assembles a URL and sends nothing. Both check
 * connectivity first, outside their try blocks, so a NoInternetConnectionException is not wrapped.
 */
package com.gi.touchyBooks.ws.impl;

import android.content.Context;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.IOrdersService;
import com.gi.touchyBooks.ws.cache.Cache;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Purchase;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.OrdersException;
import com.gi.touchyBooks.ws.exception.ServerErrorException;
import com.gi.touchyBooks.ws.net.orders.AddOrderRequest;
import com.gi.touchyBooks.ws.net.orders.DownloadRequest;
import com.gi.touchyBooks.ws.util.ServerSettings;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.URL;
import java.util.Map;

/**
 * Servicios de pedidos sobre el servicio web.
 */
public class OrdersService implements IOrdersService {

	private static final String LOG_PREFIX = "OrdersService";

	private Context context;

	public OrdersService(Context context) {
		this.context = context;
		Cache.createInstance(context);
	}

	@Override
	public Purchase addOrder(Login login, Long publicationId, String marketId, Integer orderType, Integer deviceType)
			throws OrdersException, NoInternetConnectionException, ServerErrorException {
		Utilities.checkConnection(context);
		try {
			// A null login, user or deviceType throws inside the try and ends as an
			// OrdersException.
			Map<String, String> params = UsersService.loginParams(login, deviceType);
			params.put("order_type", orderType.toString());
			// Either id may be null and is then left out; both are sent when both are given.
			if (publicationId != null) params.put("publication_id", publicationId.toString());
			if (marketId != null) params.put("market_id", marketId);
			AddOrderRequest request = new AddOrderRequest(ServerSettings.getWsBaseUrl() + "orders/add", params);
			request.doPost();
			return request.getPurchase();
		} catch (ManageErrorResponseException e) {
			LogUtility.e("TouchyBooksWS", LOG_PREFIX, "El servidor rechazo el pedido");
			if (e.getError() != null) {
				throw new ServerErrorException(e.getError());
			}
			throw new OrdersException(e);
		} catch (Exception e) {
			LogUtility.e("TouchyBooksWS", LOG_PREFIX, "Error al realizar el pedido: " + e);
			throw new OrdersException(e);
		}
	}

	/**
	 * Construye la direccion de descarga sin hacer ninguna peticion; se guarda y se usa mas tarde.
	 */
	@Override
	public URL download(Login login, Long publicationId, Integer deviceType) throws OrdersException, NoInternetConnectionException {
		// The connection is checked even though no request is sent here.
		Utilities.checkConnection(context);
		try {
			Map<String, String> params = UsersService.loginParams(login, deviceType);
			// publicationId is required; a null one throws here and ends as an OrdersException.
			params.put("publication_id", publicationId.toString());
			return new DownloadRequest(ServerSettings.getWsBaseUrl() + "orders/download", params).getDownloadUrl();
		} catch (Exception e) {
			LogUtility.e("TouchyBooksWS", LOG_PREFIX, "Error al construir la URL de descarga: " + e);
			throw new OrdersException(e);
		}
	}
}
