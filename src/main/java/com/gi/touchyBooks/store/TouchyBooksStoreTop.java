/*
 * Shows the store's top tab, filling in the data source and list adapter for TouchyBooksStorePubs.
 * loadPublicationsFromServer asks the catalog service for top publications ranked by "ratings",
 * using the inherited category, language, device type and page bounds.
 * initializeEfficientStoreAdapter builds the adapter once, as the phone or tablet variant. It
 * attaches the matching item listener and sets the adapter on the list view.
 */
package com.gi.touchyBooks.store;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.store.adapter.EfficientStoreAdapter;
import com.gi.touchyBooks.store.adapter.EfficientStoreTabletAdapter;
import com.gi.touchyBooks.store.exception.NullDataAdapterException;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;

import java.util.LinkedList;

public class TouchyBooksStoreTop extends TouchyBooksStorePubs {
	
	private static final String LOG_STORE = "TouchyBooksStore";

	private static final String LOG_PREFIX = TouchyBooksStoreTop.class
			.getSimpleName();

	@Override
	protected LinkedList<Publication> loadPublicationsFromServer()
			throws CatalogException, NoInternetConnectionException {
		LogUtility
				.i(LOG_STORE, LOG_PREFIX,
						"Tratando de recuperar la información de las publicaciones top...");
		// The page range pageFrom to pageTo comes from the parent class. Catalog and connectivity
		// errors go straight to the caller.
		return catalogService.getTopPublications(category, "ratings", language,
				deviceType, pageFrom, pageTo);
	}

	@Override
	protected void initializeEfficientStoreAdapter() throws NullDataAdapterException {
		// The null check keeps the first adapter, so repeated calls neither rebuild it nor add the
		// listeners again.
		if (efficientStoreAdapter == null) {
			// The phone flag picks both the adapter class and the listener setup, so each adapter
			// is paired with its own listener.
			if (isPhoneGui) {
				efficientStoreAdapter = new EfficientStoreAdapter(
						context, publications, storeHandleExternalStorageState, isPhoneGui);
				setPublicationsListViewListener();
			} else { 
				efficientStoreAdapter = new EfficientStoreTabletAdapter(context, publications, storeHandleExternalStorageState, isPhoneGui);
				setTabletPublicationsListViewListener();
			}
			// The adapter and selector are set only when the adapter was first built.
			storeListView.setAdapter(efficientStoreAdapter);
			storeListView.setSelector(R.drawable.list_selector_background);
		}
	}

}
