package com.gi.touchyBooks.ws;

import com.gi.touchyBooks.ws.dto.DeviceTiers;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.OthersException;

/**
 * Otros servicios: las tarifas de precios por tipo de dispositivo.
 */
public interface IOthersService {

	DeviceTiers getDeviceTiers(Integer deviceType) throws OthersException, NoInternetConnectionException;
}
