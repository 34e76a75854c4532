package com.gi.touchyBooks.ws;

import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Orders;
import com.gi.touchyBooks.ws.dto.Rating;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.UsersException;

/**
 * Servicios de usuario: login del dispositivo, valoraciones, pedidos del usuario y boletin.
 */
public interface IUsersService {

	Login doLogin(Integer deviceType, Language language) throws UsersException, NoInternetConnectionException;

	Rating doRate(Login login, Integer deviceType, Long publicationId, Integer rating) throws UsersException, NoInternetConnectionException;

	Orders getPublicationsOrdered(Login login, Integer deviceType) throws UsersException, NoInternetConnectionException;

	/** true si el servidor acepta la suscripcion */
	boolean doSubscribe(String email) throws UsersException, NoInternetConnectionException;
}
