package com.gi.touchyBooks.ws;

import com.gi.touchyBooks.ws.dto.Category;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;

import java.util.LinkedList;
import java.util.List;

/**
 * Servicios del catalogo. Las listas paginadas [pageFrom, pageTo) terminan con una publicacion de
 * id -1 cuando quedan mas resultados.
 */
public interface ICatalogService {

	List<Language> getLanguages() throws CatalogException, NoInternetConnectionException;

	LinkedList<Publication> getFeaturedPublications(Category category, Language language, Integer deviceType,
			Integer pageFrom, Integer pageTo) throws CatalogException, NoInternetConnectionException;

	LinkedList<Publication> getTopPublications(Category category, String order, Language language, Integer deviceType,
			Integer pageFrom, Integer pageTo) throws CatalogException, NoInternetConnectionException;

	LinkedList<Publication> searchPublications(Category category, Language language, Integer deviceType,
			Integer pageFrom, Integer pageTo, String term) throws CatalogException, NoInternetConnectionException;

	/** Una publicacion por su id o por su id del market (se da uno de los dos) */
	Publication getPublication(Long publicationId, String marketId) throws CatalogException, NoInternetConnectionException;
}
