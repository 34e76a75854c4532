package com.gi.touchyBooks.ws.net.catalog;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.exception.ManageErrorResponseException;
import com.gi.touchyBooks.ws.exception.ManageOkResponseException;
import com.gi.touchyBooks.ws.net.Request;
import com.gi.touchyBooks.ws.net.Response;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request que se realiza para obtener los lenguajes del catalogo.
 */
public class LanguagesRequest extends Request {

	/** Constante para indicar la etiqueta para el log */
	private static final String LOG_PREFIX = "LanguagesRequest";

	/** Lista de lenguajes */
	private List<Language> languages;

	/**
	 * Constructor por defecto
	 */
	public LanguagesRequest() {
		super();
	}

	/**
	 * Constructor con los principales parametros.
	 * @param url URL base del servicio web
	 * @throws MalformedURLException Excepcion que se lanza cuando la url es
	 * incorrecta
	 */
	public LanguagesRequest(String url) throws MalformedURLException {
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
	public LanguagesRequest(String url, boolean cacheEnabled) throws MalformedURLException {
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
		// Parses the "languages" array of a successful reply into Language objects. Any JSON error
		// is logged and rethrown as ManageOkResponseException without the JSONException as its
		// cause.
		int i;
		try {
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Petición del lenguajes del catalogo realizada con exito");
			JSONObject rootObject = Utilities.getRootElement(response.data);
			// If "languages" is missing or is not an array, this throws before the list is
			// replaced, so the previous list stays.
			JSONArray language = rootObject.getJSONArray("languages");
			// The list is replaced on every reply, never appended to. An empty array leaves an
			// empty list, and a failing element leaves the items read before it.
			this.languages = new LinkedList<Language>();
			for (i = 0; i < language.length(); i++)
				languages.add(new Language(language.getJSONObject(i)));
			LogUtility.i("TouchyBooksWS", LOG_PREFIX, "Extracción de información de lenguajes realizada con éxito");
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
	 * Obtiene la lista de lenguajes
	 * @return Lista de lenguajes
	 */
	public List<Language> getLanguages() {
		// Null before the first parsed reply or set call. The stored list itself is returned.
		return languages;
	}

	/**
	 * Establece la lista de lenguajes
	 * @param languages Lista de lenguajes
	 */
	public void setLanguages(List<Language> languages) {
		this.languages = languages;
	}
}
