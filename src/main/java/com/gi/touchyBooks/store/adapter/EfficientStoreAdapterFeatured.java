/*
 * With more than TOP_NUEVOS publications, merges the first two into one banner row. Row 0 shows
 * banners for publications 0 and 1, row k shows publication k+1, and there is one row fewer than
 * there are publications. The new badge then goes on publications 2 to 4, and the shadow on
 * publication 2. With three or fewer publications, rows map one to one and all of them are badged.
 */
package com.gi.touchyBooks.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.gi.touchyBooks.core.util.StoreHandleExternalStorageState;
import com.gi.touchyBooks.store.R;
import com.gi.touchyBooks.store.exception.NullDataAdapterException;
import com.gi.touchyBooks.ws.dto.Publication;

import java.util.List;

public class EfficientStoreAdapterFeatured extends EfficientStoreAdapter {

	public EfficientStoreAdapterFeatured(Context context,
			List<Publication> pubs, StoreHandleExternalStorageState storeHandleExternalStorageState, boolean isPhoneGui)
			throws NullDataAdapterException {
		super(context, pubs, storeHandleExternalStorageState, isPhoneGui);
	}

	public int getCount() {
		// For example, 5 publications give 4 rows, while 3 publications give 3 rows.
		return (publications.size() > EfficientStoreAdapter.TOP_NUEVOS) ? publications.size() - 1 : publications.size();		
	}

	public int recalculatePosition(int position) {
		// Row 0 keeps index 0 but is drawn by insertBanners. Any other row skips index 1, so row 1
		// maps to 2 and row 3 to 4.
		return (publications.size() > EfficientStoreAdapter.TOP_NUEVOS && position != 0) ? position + 1 : position;
	}
	
	protected boolean setPublicationAsNew(int position, ImageView novedad){
		boolean result = false;
		// With first set to 2, indexes 2, 3 and 4 are badged. With first at 0, indexes 0, 1 and 2
		// are badged.
		if (position >= this.first + EfficientStoreAdapter.TOP_NUEVOS) {
			novedad.setVisibility(View.GONE);
			result = false;
		} else {
			novedad.setVisibility(View.VISIBLE);
			novedad.setImageResource(R.drawable.new_icon);
			result = true;
		}
		return result;
	}
	
	protected View insertBanners(int pos, View vi) {
		View view = null;
		if (publications.size() > EfficientStoreAdapter.TOP_NUEVOS) {
			// Puts the shadow on publication 2, the first ordinary row below the banner row.
			this.first = EfficientStoreAdapter.TOP_NUEVOS - 1;
			if (pos == 0) { // METEMOS LAS 2 PrimeraS PORTADAS				
				// The banner row is built fresh on every call, and any convertView is ignored.
				view = mInflater.inflate(R.layout.store_featured_list_item, null);

				FeaturedPublicationsViewHolder fPubHolder = new FeaturedPublicationsViewHolder();
				Publication pub_0 = publications.get(pos);
				fPubHolder.id_0 = pub_0.getId();
				fPubHolder.cover_0 = (ImageView) view.findViewById(R.id.featured_banner_0);

				pos++;
				Publication pub_1 = publications.get(pos);
				fPubHolder.id_1 = pub_1.getId();
				fPubHolder.cover_1 = (ImageView) view.findViewById(R.id.featured_banner_1);

				super.visibleCovers.put(fPubHolder.id_0, fPubHolder.cover_0);
				super.visibleCovers.put(fPubHolder.id_1, fPubHolder.cover_1);

				String aux = null;

				if (pub_0.getPromoImages() != null
						&& !pub_0.getPromoImages().isEmpty()) {
					// Only the first promo image of each publication is loaded as its banner.
					aux = pub_0.getPromoImages().get(0).getImage();
					if (aux != null) {
						super.downloadBanner(pub_0, fPubHolder.cover_0, aux);
					}
				}

				if (pub_1.getPromoImages() != null
						&& !pub_1.getPromoImages().isEmpty()) {
					aux = pub_1.getPromoImages().get(0).getImage();

					if (aux != null) {
						super.downloadBanner(pub_1, fPubHolder.cover_1, aux);
					}

				}
				

				//listener para las portadas
				fPubHolder.cover_0.setOnClickListener(new ShowPublicationDetailsListener(publications.get(0)));
				fPubHolder.cover_1.setOnClickListener(new ShowPublicationDetailsListener(publications.get(1)));
				

			}
			else{
				pos++; 
			}
		} 
		// Null for every row except row 0, and also when there are three or fewer publications, so
		// getView binds a normal publication row.
		return view;
	}	
}
