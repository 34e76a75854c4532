package com.gi.touchyBooks.ws.net.catalog;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.MalformedURLException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request que se realiza para obtener las publicaciones del top
 */
public class TopPublicationsRequest extends Request {

	/** Constante para indicar la etiqueta para el log */
	private static final String LOG_PREFIX = "TopPublicationsRequest";

	/** Lista de publicaciones del top */
	private LinkedList<Publication> topPublications;

	/** Informacion del total de publicaciones del top */
	private int total;

	/**
	 * Constructor por defecto
	 */
	public TopPublicationsRequest() {
		super();
	}

	/**
	 * Constructor con los principales parametros.
	 * @param url URL base del servicio web
	 * @throws MalformedURLException Excepcion que se lanza cuando la url es
	 * incorrecta
	 */
	public TopPublicationsRequest(String url) throws MalformedURLException {
		super(url);
	}

	/**
	 * Constructor con los principales parametros.
	 * @param url URL base del servicio web
	 * @param cacheEnabled true para activar el cache por defecto o false en
	 * caso contrario
	 * @throws MalformedURLException Excepcion que se lanza cuando la url es
	 * incorrecta
	 */
	public TopPublicationsRequest(String url, boolean cacheEnabled) throws MalformedURLException {
		super(url, cacheEnabled);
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
		// Requires "total" and "publications" in the reply. A missing key or a wrong type is
		// logged and rethrown as ManageOkResponseException without the JSONException as its cause.
		int i;
		try {
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Petición del top de publicaciones realizada con éxito");
			JSONObject rootObject = Utilities.getRootElement(response.data);
			int total = rootObject.getInt("total");
			// Stored as sent, before the array is read. If "publications" fails, the total is new
			// but topPublications still holds the previous list. It is not checked against the
			// array length.
			setTotal(total);
			JSONArray publications = rootObject.getJSONArray("publications");
			// Replaced, not appended to, on each reply. An empty array gives an empty list, and a
			// failing element leaves the items parsed before it.
			topPublications = new LinkedList<Publication>();
			for (i = 0; i < publications.length(); i++)
				topPublications.add(new Publication(publications.getJSONObject(i)));
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Extracción de información de top publicaciones realizada con éxito");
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
		// Always throws. The body goes only to the log.
		LogUtility.e("TouchyBooksWS", LOG_PREFIX, "El servidor devolvio error: " + response.data);
		throw new ManageErrorResponseException();
	}

	/**
	 * Establece las publicaciones del top
	 * @param topPublications Publicaciones del top
	 */
	public void setTopPublications(LinkedList<Publication> topPublications) {
		this.topPublications = topPublications;
	}

	/**
	 * Obtiene las publicaciones del top
	 * @return Publicaciones del top
	 */
	public LinkedList<Publication> getTopPublications() {
		// Null until a reply has been parsed or a list set. The stored list itself is returned.
		return topPublications;
	}

	/**
	 * Establece el total de publicaciones del top
	 * @param total Total de publicaciones del top
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Obtiene el total de publicaciones del top
	 * @return Total de publicaciones del top
	 */
	public int getTotal() {
		return total;
	}
}
