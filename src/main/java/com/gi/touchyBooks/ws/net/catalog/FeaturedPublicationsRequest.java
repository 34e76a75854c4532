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
 * Request que se realiza para obtener las publicaciones destacadas.
 */
public class FeaturedPublicationsRequest extends Request {

	/** Constante para indicar la etiqueta para el log */
	private static final String LOG_PREFIX = "FeaturedPublicationsRequest";

	/** Lista de publicaciones destacadas */
	private LinkedList<Publication> featuredPublications;

	/** Informacion del total de publicaciones destacadas */
	private int total;

	/**
	 * Constructor por defecto
	 */
	public FeaturedPublicationsRequest() {
		super();
	}

	/**
	 * Constructor con los principales parametros.
	 * @param url URL base del servicio web
	 * @throws MalformedURLException Excepcion que se lanza cuando la url es
	 * incorrecta
	 */
	public FeaturedPublicationsRequest(String url) throws MalformedURLException {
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
	public FeaturedPublicationsRequest(String url, boolean cacheEnabled) throws MalformedURLException {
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
		// Parses a successful reply. A missing key or a wrong JSON type ends as
		// ManageOkResponseException, which is thrown without the JSONException as its cause.
		int i;
		try {
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Petición del para obtener las publicaciones destacadas realizada con éxito");
			JSONObject rootObject = Utilities.getRootElement(response.data);
			// The count is read from the "total" key and is never checked against the array
			// length, so it can differ from getFeaturedPublications().size().
			int total = rootObject.getInt("total");
			// This is set before the array is read. If "publications" is missing or is not an
			// array, the new total stays while the list keeps its previous value.
			setTotal(total);
			JSONArray publications = rootObject.getJSONArray("publications");
			// A fresh list is built on each reply, so earlier items are replaced, not added to. An
			// empty array gives an empty list, not null. If an element fails midway, the field
			// keeps the items read before it.
			featuredPublications = new LinkedList<Publication>();
			for (i = 0; i < publications.length(); i++)
				featuredPublications.add(new Publication(publications.getJSONObject(i)));
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Extracción de información de las publicaciones destacadas realizada con éxito");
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
		// Always throws. The body is logged but not kept on this object.
		LogUtility.e("TouchyBooksWS", LOG_PREFIX, "El servidor devolvio error: " + response.data);
		throw new ManageErrorResponseException();
	}

	/**
	 * Establece las publicaciones destacadas
	 * @param featuredPublications Publicaciones destacadas
	 */
	public void setFeaturedPublications(LinkedList<Publication> featuredPublications) {
		this.featuredPublications = featuredPublications;
	}

	/**
	 * Obtiene las publicaciones destacadas
	 * @return Publicaciones destacadas
	 */
	public LinkedList<Publication> getFeaturedPublications() {
		// Null until a reply has been parsed or a list set. The stored list itself is returned,
		// not a copy.
		return featuredPublications;
	}

	/**
	 * Establece el total de publicaciones destacadas
	 * @param total Total de publicaciones destacadas
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Obtiene el total de publicaciones destacadas
	 * @return Total de publicaciones destacadas
	 */
	public int getTotal() {
		return total;
	}
}
