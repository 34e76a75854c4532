/*
 * Reads the store catalogue from the web service: languages, featured, top and searched
 * publication lists, and a single publication. Each public method runs Utilities.checkConnection
 * first, outside its try block, then builds a request on ServerSettings.getWsBaseUrl() plus a
 * catalog path, runs doGet with caching on and returns what the request parsed. The three list
 * methods share listParams for their query and addMoreResults for the trailing "more" row. Any
 * other exception is logged and wrapped in a CatalogException by error.
 */
package com.gi.touchyBooks.ws.impl;

import android.content.Context;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.ws.ICatalogService;
import com.gi.touchyBooks.ws.cache.Cache;
import com.gi.touchyBooks.ws.dto.Category;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.net.catalog.FeaturedPublicationsRequest;
import com.gi.touchyBooks.ws.net.catalog.LanguagesRequest;
import com.gi.touchyBooks.ws.net.catalog.PublicationRequest;
import com.gi.touchyBooks.ws.net.catalog.SearchRequest;
import com.gi.touchyBooks.ws.net.catalog.TopPublicationsRequest;
import com.gi.touchyBooks.ws.util.ServerSettings;
import com.gi.touchyBooks.ws.util.Utilities;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Servicios del catalogo sobre el servicio web. Todas las lecturas son GET con cache.
 */
public class CatalogService implements ICatalogService {

	private static final String LOG_PREFIX = "CatalogService";

	private Context context;

	public CatalogService(Context context) {
		this.context = context;
		// Prepares the cache that Request reaches through Cache.getInstance() when doGet reads a
		// cached reply or execute stores a new one.
		Cache.createInstance(context);
	}

	@Override
	public List<Language> getLanguages() throws CatalogException, NoInternetConnectionException {
		// Kept outside the try so a NoInternetConnectionException reaches the caller as itself
		// instead of being wrapped in a CatalogException.
		Utilities.checkConnection(context);
		try {
			LanguagesRequest request = new LanguagesRequest(ServerSettings.getWsBaseUrl() + "catalog/languages", true);
			request.doGet();
			return request.getLanguages();
		} catch (Exception e) {
			throw error(e);
		}
	}

	@Override
	public LinkedList<Publication> getFeaturedPublications(Category category, Language language, Integer deviceType,
			Integer pageFrom, Integer pageTo) throws CatalogException, NoInternetConnectionException {
		Utilities.checkConnection(context);
		try {
			Map<String, String> params = listParams(category, language, deviceType, pageFrom, pageTo);
			FeaturedPublicationsRequest request = new FeaturedPublicationsRequest(
					Utilities.buildUrl(ServerSettings.getWsBaseUrl() + "catalog/featured", params), true);
			request.doGet();
			// With pageTo 20 and a server total of 45 the returned list ends with the id -1
			// marker; with a total of 20 it does not.
			return addMoreResults(request.getFeaturedPublications(), request.getTotal(), pageTo);
		} catch (Exception e) {
			throw error(e);
		}
	}

	@Override
	public LinkedList<Publication> getTopPublications(Category category, String order, Language language, Integer deviceType,
			Integer pageFrom, Integer pageTo) throws CatalogException, NoInternetConnectionException {
		Utilities.checkConnection(context);
		try {
			Map<String, String> params = listParams(category, language, deviceType, pageFrom, pageTo);
			params.put("order", order);
			TopPublicationsRequest request = new TopPublicationsRequest(
					Utilities.buildUrl(ServerSettings.getWsBaseUrl() + "catalog/top", params), true);
			request.doGet();
			return addMoreResults(request.getTopPublications(), request.getTotal(), pageTo);
		} catch (Exception e) {
			throw error(e);
		}
	}

	@Override
	public LinkedList<Publication> searchPublications(Category category, Language language, Integer deviceType,
			Integer pageFrom, Integer pageTo, String term) throws CatalogException, NoInternetConnectionException {
		Utilities.checkConnection(context);
		try {
			Map<String, String> params = listParams(category, language, deviceType, pageFrom, pageTo);
			params.put("term", term);
			// Here the params go to the request, which appends them in buildGetURL, so the cache
			// key is still the full URL with its query.
			SearchRequest request = new SearchRequest(ServerSettings.getWsBaseUrl() + "catalog/search", params, true);
			request.doGet();
			return addMoreResults(request.getSearchedPublication(), request.getTotal(), pageTo);
		} catch (Exception e) {
			throw error(e);
		}
	}

	@Override
	public Publication getPublication(Long publicationId, String marketId) throws CatalogException, NoInternetConnectionException {
		Utilities.checkConnection(context);
		try {
			Map<String, String> params = new TreeMap<String, String>();
			// A null id is left out of the query, and both are sent when both are given.
			if (publicationId != null) params.put("id", publicationId.toString());
			if (marketId != null) params.put("market_id", marketId);
			PublicationRequest request = new PublicationRequest(ServerSettings.getWsBaseUrl() + "catalog/publication", params, true);
			request.doGet();
			return request.getPublication();
		} catch (Exception e) {
			throw error(e);
		}
	}

	/**
	 * Parametros comunes de las listas; el orden fijo de TreeMap mantiene estables las claves de la
	 * cache.
	 */
	private Map<String, String> listParams(Category category, Language language, Integer deviceType,
			Integer pageFrom, Integer pageTo) {
		Map<String, String> params = new TreeMap<String, String>();
		// A null category, or one whose id is null, adds no category parameter.
		if (category != null && category.getId() != null) params.put("category", category.getId().toString());
		if (language != null) params.put("language", language.getIsoCode());
		// deviceType, pageFrom and pageTo must be non-null: a null one throws a
		// NullPointerException here, which the caller's catch turns into a CatalogException.
		params.put("device_type", deviceType.toString());
		params.put("from", pageFrom.toString());
		params.put("to", pageTo.toString());
		return params;
	}

	/**
	 * Si quedan resultados tras pageTo, anade la publicacion ficticia de id -1 (la fila "mas").
	 */
	private LinkedList<Publication> addMoreResults(LinkedList<Publication> publications, int total, Integer pageTo) {
		// pageTo is an exclusive bound, so pageTo 20 with total 20 adds nothing, while total 21
		// adds the marker.
		if (pageTo < total) {
			// The marker has no JSON behind it; only its id is set.
			Publication more = new Publication(null);
			more.setId(-1L);
			publications.add(more);
		}
		return publications;
	}

	/**
	 * Returns rather than throws, so callers write throw error(e) and every path out of their
	 * catch ends in a throw.
	 */
	private CatalogException error(Exception e) {
		LogUtility.e("TouchyBooksWS", LOG_PREFIX, "Error en el servicio del catalogo: " + e);
		return new CatalogException(e);
	}
}
