/*
 * Logs the device in and, with the resulting Login, rates publications, lists the user's orders
 * and subscribes an address to the newsletter. Each public method checks connectivity outside its
 * try block, posts a TreeMap of parameters to a users path under ServerSettings.getWsBaseUrl() and
 * returns the value its request parsed, wrapping any other exception in a UsersException through
 * error. loginParams builds the identity parameters that doRate, getPublicationsOrdered and
 * OrdersService start from, so doLogin must have produced a Login before they are called.
 */
package com.gi.touchyBooks.ws.impl;

import android.content.Context;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.ws.IUsersService;
import com.gi.touchyBooks.ws.cache.Cache;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Orders;
import com.gi.touchyBooks.ws.dto.Rating;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.UsersException;
import com.gi.touchyBooks.ws.net.users.LoginRequest;
import com.gi.touchyBooks.ws.net.users.NewsletterSubscribeRequest;
import com.gi.touchyBooks.ws.net.users.PublicationsOrderedRequest;
import com.gi.touchyBooks.ws.net.users.RatePublicationRequest;
import com.gi.touchyBooks.ws.util.ServerSettings;
import com.gi.touchyBooks.ws.util.Utilities;

import java.util.Map;
import java.util.TreeMap;

/**
 * Servicios de usuario sobre el servicio web (POST, sin cache).
 */
public class UsersService implements IUsersService {

	private static final String LOG_PREFIX = "UsersService";

	private Context context;

	public UsersService(Context context) {
		this.context = context;
		Cache.createInstance(context);
	}

	/**
	 * Login del dispositivo (TouchyBooksCore.userId): el servidor devuelve siempre el mismo usuario
	 * para el mismo dispositivo.
	 */
	@Override
	public Login doLogin(Integer deviceType, Language language) throws UsersException, NoInternetConnectionException {
		Utilities.checkConnection(context);
		try {
			Map<String, String> params = new TreeMap<String, String>();
			// The device identity comes from the static TouchyBooksCore.userId, not from an
			// argument.
			params.put("device_id", TouchyBooksCore.userId);
			params.put("device_type", deviceType.toString());
			// A null language sends no language parameter.
			if (language != null) params.put("language", language.getIsoCode());
			LoginRequest request = new LoginRequest(ServerSettings.getWsBaseUrl() + "users/login", params);
			request.doPost();
			return request.getLogin();
		} catch (Exception e) {
			throw error(e);
		}
	}

	@Override
	public Rating doRate(Login login, Integer deviceType, Long publicationId, Integer rating) throws UsersException, NoInternetConnectionException {
		Utilities.checkConnection(context);
		try {
			Map<String, String> params = loginParams(login, deviceType);
			// publicationId and rating must be non-null; a null one throws here and ends as a
			// UsersException.
			params.put("publication_id", publicationId.toString());
			params.put("rating", rating.toString());
			RatePublicationRequest request = new RatePublicationRequest(ServerSettings.getWsBaseUrl() + "users/rate", params);
			request.doPost();
			return request.getRating();
		} catch (Exception e) {
			throw error(e);
		}
	}

	@Override
	public Orders getPublicationsOrdered(Login login, Integer deviceType) throws UsersException, NoInternetConnectionException {
		Utilities.checkConnection(context);
		try {
			PublicationsOrderedRequest request = new PublicationsOrderedRequest(ServerSettings.getWsBaseUrl() + "users/orders",
					loginParams(login, deviceType));
			request.doPost();
			return request.getPurchasedOrders();
		} catch (Exception e) {
			throw error(e);
		}
	}

	/**
	 * false si el servidor rechaza la direccion.
	 */
	@Override
	public boolean doSubscribe(String email) throws UsersException, NoInternetConnectionException {
		Utilities.checkConnection(context);
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("email", email);
			NewsletterSubscribeRequest request = new NewsletterSubscribeRequest(ServerSettings.getWsBaseUrl() + "users/newsletter", params);
			request.doPost();
			return request.getSubscribed();
		} catch (Exception e) {
			throw error(e);
		}
	}

	/** Identificadores del login (dispositivo y usuario) y tipo de dispositivo */
	static Map<String, String> loginParams(Login login, Integer deviceType) {
		// Package-private so OrdersService can reuse it; it dereferences the login, its user and
		// that user's id, so a Login missing any of them throws a NullPointerException, and every
		// caller makes this call inside its try.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("user_device_id", login.getUserDeviceId().toString());
		params.put("user_id", login.getUser().getId().toString());
		params.put("device_type", deviceType.toString());
		return params;
	}

	/**
	 * Logs and returns the exception, leaving the throw to the caller.
	 */
	private UsersException error(Exception e) {
		LogUtility.e("TouchyBooksWS", LOG_PREFIX, "Error en el servicio de usuarios: " + e);
		return new UsersException(e);
	}
}
