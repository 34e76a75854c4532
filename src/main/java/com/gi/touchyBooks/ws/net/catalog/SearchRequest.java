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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request que se realiza para obtener los datos de la busqueda de publicaciones
 */
public class SearchRequest extends Request {

	/** Constante para indicar la etiqueta para el log */
	private static final String LOG_PREFIX = "SearchRequest";

	/** Lista de publicaciones buscadas */
	private LinkedList<Publication> searchedPublication;

	/** Informacion del total de publicaciones buscadas */
	private int total;

	/**
	 * Constructor por defecto
	 */
	public SearchRequest() {
		super();
	}

	/**
	 * Constructor con los principales parametros.
	 * @param url URL base del servicio web
	 * @throws MalformedURLException Excepcion que se lanza cuando la url es
	 * incorrecta
	 */
	public SearchRequest(String url) throws MalformedURLException {
		super(url);
	}

	/**
	 * Constructor con los principales parametros.
	 * @param url URL base del servicio web
	 * @param params Parametros que se envian a la peticion
	 * @throws MalformedURLException Excepcion que se lanza cuando la url es
	 * incorrecta
	 */
	public SearchRequest(String url, Map<String, String> params) throws MalformedURLException {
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
	public SearchRequest(String url, Map<String, String> params, boolean cacheEnabled) throws MalformedURLException {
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
		// Both "total" and "publications" are required in the reply. Any JSON error is logged and
		// rethrown as ManageOkResponseException without the JSONException as its cause.
		int i;
		try {
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Petición del para obtener el resultado de una búsqueda");
			JSONObject rootObject = Utilities.getRootElement(response.data);
			// The local total hides the field, so the value reaches the field only through
			// setTotal.
			int total = rootObject.getInt("total");
			// The server's count is stored as given, not checked against the array length. It is
			// set before the array is read, so a bad "publications" leaves a new total beside the
			// old list.
			setTotal(total);
			JSONArray publications = rootObject.getJSONArray("publications");
			// Built new on each reply, so results replace earlier ones and never accumulate. An
			// empty array gives an empty list, and a failing element leaves a partial list here.
			searchedPublication = new LinkedList<Publication>();
			for (i = 0; i < publications.length(); i++)
				searchedPublication.add(new Publication(publications.getJSONObject(i)));
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Extracción de información de las publicaciones buscadas realizada con éxito");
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
		// Always throws after logging the body.
		LogUtility.e("TouchyBooksWS", LOG_PREFIX, "El servidor devolvio error: " + response.data);
		throw new ManageErrorResponseException();
	}

	/**
	 * Obtiene las publicaciones busacadas
	 * @return Publicaciones buscadas
	 */
	public LinkedList<Publication> getSearchedPublication() {
		// Null until a reply has been parsed or a list set. The stored list is returned, not a
		// copy.
		return searchedPublication;
	}

	/**
	 * Establece las publicaciones buscadas
	 * @param searchedPublication Publicaciones buscadas
	 */
	public void setSearchedPublication(LinkedList<Publication> searchedPublication) {
		this.searchedPublication = searchedPublication;
	}

	/**
	 * Establece el total de publicaciones buscadas
	 * @param total Total de publicaciones buscadas
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Obtiene el total de publicaciones buscadas
	 * @return Total de publicaciones buscadas
	 */
	public int getTotal() {
		return total;
	}
}
