/*
 * Store tab that lists featured publications. It fills the shared TouchyBooksStorePubs list by
 * asking the catalog service for one page of featured items, and builds its adapter once, picking
 * the phone or tablet featured adapter together with the matching list listener.
 */
package com.gi.touchyBooks.store;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.store.adapter.EfficientStoreAdapterFeatured;
import com.gi.touchyBooks.store.adapter.EfficientStoreTabletAdapterFeatured;
import com.gi.touchyBooks.store.exception.NullDataAdapterException;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;

import java.util.LinkedList;

public class TouchyBooksStoreFeatured extends TouchyBooksStorePubs {
	// Constantes
	private static final String LOG_PREFIX = "TouchyBooksStore";
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected LinkedList<Publication> loadPublicationsFromServer() throws CatalogException, NoInternetConnectionException {
		LogUtility.i(LOG_PREFIX, TAG, "Tratando de recuperar la información de las publicaciones destacadas...");
		
		// Passes the inherited filters and the page range pageFrom to pageTo unchanged; service
		// exceptions propagate to the caller through the throws clause.
		return this.catalogService.getFeaturedPublications(this.category, this.language, this.deviceType, this.pageFrom, this.pageTo);
	}

	@Override
	protected void initializeEfficientStoreAdapter() throws NullDataAdapterException{
		// Runs only while no adapter exists, so later calls keep the first adapter and the
		// publications list it was built with.
		if(this.efficientStoreAdapter == null){
			if(this.isPhoneGui){
				this.efficientStoreAdapter = new EfficientStoreAdapterFeatured(this.context, this.publications, this.storeHandleExternalStorageState, this.isPhoneGui);
				// The list listener matches the adapter type: phone adapter with the phone
				// listener, tablet adapter with the tablet listener.
				super.setPublicationsListViewListener();
			}else{
				this.efficientStoreAdapter = new EfficientStoreTabletAdapterFeatured(this.context, this.publications, this.storeHandleExternalStorageState, this.isPhoneGui);
				super.setTabletPublicationsListViewListener();
			}
			
			// Adapter and selector are set inside the same guarded block, so both are applied only
			// once.
			this.storeListView.setAdapter(this.efficientStoreAdapter);
			this.storeListView.setSelector(R.drawable.list_selector_background);
		}
	}
}
