/*
 * Fetches the price tiers of a device type from the others/tiers path with a cached GET, checking
 * connectivity first and logging and wrapping any other failure in an OthersException.
 */
package com.gi.touchyBooks.ws.impl;

import android.content.Context;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.IOthersService;
import com.gi.touchyBooks.ws.cache.Cache;
import com.gi.touchyBooks.ws.dto.DeviceTiers;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.OthersException;
import com.gi.touchyBooks.ws.net.others.TiersRequest;
import com.gi.touchyBooks.ws.util.ServerSettings;
import com.gi.touchyBooks.ws.util.Utilities;

import java.util.Map;
import java.util.TreeMap;

/**
 * Otros servicios del servicio web: las tarifas de precios (GET con cache).
 */
public class OthersService implements IOthersService {

	private static final String LOG_PREFIX = "OthersService";

	private Context context;

	public OthersService(Context context) {
		this.context = context;
		Cache.createInstance(context);
	}

	@Override
	public DeviceTiers getDeviceTiers(Integer deviceType) throws OthersException, NoInternetConnectionException {
		Utilities.checkConnection(context);
		try {
			Map<String, String> params = new TreeMap<String, String>();
			params.put("device_type", deviceType.toString());
			// The device_type query is built into this URL, so the cache key is the full URL; a
			// null deviceType fails a line earlier and ends as an OthersException.
			TiersRequest request = new TiersRequest(Utilities.buildUrl(ServerSettings.getWsBaseUrl() + "others/tiers", params), true);
			request.doGet();
			return request.getDeviceTiers();
		} catch (Exception e) {
			LogUtility.e("TouchyBooksWS", LOG_PREFIX, "Error al obtener las tarifas: " + e);
			throw new OthersException(e);
		}
	}
}
