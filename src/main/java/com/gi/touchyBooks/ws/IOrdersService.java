package com.gi.touchyBooks.ws;

import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Purchase;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.OrdersException;
import com.gi.touchyBooks.ws.exception.ServerErrorException;

import java.net.URL;

/**
 * Servicios de pedidos: alta de un pedido y direccion de descarga de una publicacion pedida.
 */
public interface IOrdersService {

	/** Pide una publicacion por su id o por su id del market; un error del servidor llega como ServerErrorException */
	Purchase addOrder(Login login, Long publicationId, String marketId, Integer orderType, Integer deviceType)
			throws OrdersException, NoInternetConnectionException, ServerErrorException;

	/** Direccion de descarga del zip de la publicacion (no hace ninguna peticion) */
	URL download(Login login, Long publicationId, Integer deviceType) throws OrdersException, NoInternetConnectionException;
}
