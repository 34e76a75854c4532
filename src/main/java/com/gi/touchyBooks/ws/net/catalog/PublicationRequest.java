package com.gi.touchyBooks.ws.net.catalog;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.MalformedURLException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request que se realiza para obtener los datos de una publicacion.
 */
public class PublicationRequest extends Request {

	/** Constante para indicar la etiqueta para el log */
	private static final String LOG_PREFIX = "PublicationRequest";

	/** Publicacion obtenida */
	private Publication publication;

	/**
	 * Constructor por defecto
	 */
	public PublicationRequest() {
		super();
	}

	/**
	 * Constructor con los principales parametros.
	 * @param url URL base del servicio web
	 * @param params Parametros que se envian a la peticion
	 * @throws MalformedURLException Excepcion que se lanza cuando la url es
	 * incorrecta
	 */
	public PublicationRequest(String url, Map<String, String> params) throws MalformedURLException {
		super(url, params);
	}

	/**
	 * Constructor con los principales parametros.
	 * @param url URL base del servicio web
	 * @param params Parametros que se envian a la peticion
	 * @param cacheEnabled true para activar el cache por defecto o false en
	 * caso contrario
	 * @throws MalformedURLException Excepcion que se lanza cuando la url es
	 * incorrecta
	 */
	public PublicationRequest(String url, Map<String, String> params, boolean cacheEnabled) throws MalformedURLException {
		super(url, params, cacheEnabled);
	}

	/**
	 * Funcionalidad para gestionar una respuesta a la peticion (obviamente sin
	 * errores).
	 * @param response Respuesta del servidor web
	 * @throws ManageOkResponseException Excepcion que se lanza cuando no se ha
	 * podido gestionar la respuesta correctamente
	 */
	@Override
	protected void manageOkResponse(Response response) throws ManageOkResponseException {
		// Reads the object under the "publication" key of a successful reply. A missing key or a
		// wrong type ends as ManageOkResponseException, thrown without the JSONException as its
		// cause.
		try {
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Petición de información de una publicación realizada con exito");
			JSONObject rootObject = Utilities.getRootElement(response.data);
			// The field is assigned only once the Publication has been built, so a failed parse
			// leaves whatever value it held before.
			this.publication = new Publication(rootObject.getJSONObject("publication"));
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Extracción de información de una publicación realizada con éxito");
		} catch (JSONException e) {
			LogUtility.e("TouchyBooksWS", LOG_PREFIX, "Error al parsear la respuesta");
			throw new ManageOkResponseException();
		}
	}

	/**
	 * Funcionalidad para gestionar una respuesta a la peticion (obviamente con
	 * error).
	 * @param response Respuesta del servidor web
	 * @throws ManageErrorResponseException Excepcion que se lanza cuando no se
	 * ha podido gestionar la respuesta correctamente
	 */
	@Override
	protected void manageErrorResponse(Response response) throws ManageErrorResponseException {
		// Always throws. The body is logged but not stored.
		LogUtility.e("TouchyBooksWS", LOG_PREFIX, "El servidor devolvio error: " + response.data);
		throw new ManageErrorResponseException();
	}

	/**
	 * Establece la publicacion obtenida
	 * @param publication Publicacion obtenida
	 */
	public void setPublication(Publication publication) {
		this.publication = publication;
	}

	/**
	 * Obtiene la publicacion obtenida
	 * @return Publicacion obtenida
	 */
	public Publication getPublication() {
		// Null until a reply has been parsed or a value set.
		return publication;
	}
}
