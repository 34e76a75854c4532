/*
 * Builds the featured store section for tablets. Row 0 becomes a banner row made from the first
 * two publications, or the first three in a three-column layout, with a click listener on each
 * banner. The section header moves to row 1, and the "new" icon covers a window of three indexes
 * that starts right after the publications the banners use.
 */
package com.gi.touchyBooks.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gi.touchyBooks.core.util.StoreHandleExternalStorageState;
import com.gi.touchyBooks.store.R;
import com.gi.touchyBooks.store.exception.NullDataAdapterException;
import com.gi.touchyBooks.ws.dto.Publication;

import java.util.List;

public class EfficientStoreTabletAdapterFeatured extends EfficientStoreTabletAdapter {
	
	public EfficientStoreTabletAdapterFeatured(Context context, List<Publication> publications, StoreHandleExternalStorageState fileHandler, boolean load_covers_while_fling) throws NullDataAdapterException {
		super(context, publications, fileHandler, load_covers_while_fling);
	}
	
	/**
	 * The row index is used unchanged.
	 */
	@Override
	public int recalculatePosition(int position) {
		return position;
	}

	@Override
	protected boolean setPublicationAsNew(int position, ImageView newIcon) {
		boolean isNew = false;
		if (position >= first+3) {
			newIcon.setVisibility(View.GONE);
		} else {
			newIcon.setVisibility(View.VISIBLE);
			newIcon.setImageResource(R.drawable.new_icon);
			isNew = true;
		}
		return isNew;
	}

	@Override
	protected void showHideListHeader(int position, PublicationTabletViewHolder holder) {
		// Row 0 holds the banners, so the header goes on row 1.
		if (position == 1) {
			// If first row after the banners, activate info item
			holder.header.setVisibility(View.VISIBLE);
			View view = holder.header.findViewById(R.id.store_header_bar_title);
			if (view != null) {
				((TextView) view).setText(R.string.featuredSectionName);
			}
		} else {
			// Else, deactivate info item
			holder.header.setVisibility(View.GONE);
		}
	}

	@Override
	protected View insertBanners(int position, View convertView2) {
		// Returns null for every row except 0, so getView builds ordinary rows there; banners
		// appear only when the parent counts more than one row.
		View item = null;
		if (super.getCount()>1) {
			Publication publication;
			FeaturedTabletPublicationsViewHolder fPubHolder;
			
			if (position == 0) {
				fPubHolder = new FeaturedTabletPublicationsViewHolder();
				
				// numColumns holds the value that getView loaded just before this call.
				if (numColumns == 3) {
					// Is a "Top Section Banner" cell
					item = mInflater.inflate(R.layout.store_list_header_item, null);
					
					// The third banner, publication 2, exists only in the three-column layout.
					publication = publications.get(2);
					fPubHolder.id_2 = publication.getId();
					fPubHolder.cover_2 = (ImageView) item.findViewById(R.id.tablet_featured_banner_2);
					
					visibleCovers.put(fPubHolder.id_2, fPubHolder.cover_2);
					
					String src = null;
					if (publication.getPromoImages()!=null && !publication.getPromoImages().isEmpty()) {
						src = publication.getPromoImages().get(0).getImage();
						if (src != null) {
							downloadBanner(publication, fPubHolder.cover_2, src);
						}
					}
					
					fPubHolder.cover_2.setOnClickListener(new ShowPublicationDetailsListener(publications.get(2)));
				} else {
					// Is a "Top Section Banner" cell
					item = mInflater.inflate(R.layout.store_list_header_item_port, null);
				}
				
				publication = publications.get(0);
				fPubHolder.id_0 = publication.getId();
				fPubHolder.cover_0 = (ImageView) item.findViewById(R.id.tablet_featured_banner_0);
				
				publication = publications.get(1);
				fPubHolder.id_1 = publication.getId();
				fPubHolder.cover_1 = (ImageView) item.findViewById(R.id.tablet_featured_banner_1);
				
				visibleCovers.put(fPubHolder.id_0, fPubHolder.cover_0);
				visibleCovers.put(fPubHolder.id_1, fPubHolder.cover_1);
				
				// Each banner image is the publication's first promo image; with no image, no
				// download starts.
				String src = null;
				publication = publications.get(0);
				if (publication.getPromoImages()!=null && !publication.getPromoImages().isEmpty()) {
					src = publication.getPromoImages().get(0).getImage();
					if (src != null) {
						downloadBanner(publication, fPubHolder.cover_0, src);
					}
				}
				
				publication = publications.get(1);
				if (publication.getPromoImages()!=null && !publication.getPromoImages().isEmpty()) {
					src = publication.getPromoImages().get(0).getImage();
					if (src != null) {
						downloadBanner(publication, fPubHolder.cover_1, src);
					}
				}
				fPubHolder.cover_0.setOnClickListener(new ShowPublicationDetailsListener(publications.get(0)));
				fPubHolder.cover_1.setOnClickListener(new ShowPublicationDetailsListener(publications.get(1)));

				// first is set to the number of publications the banners use, so the new-icon
				// window starts just after them.
				if (numColumns == 2) {
					first = 2;
				} else {
					first = 3;
				}
			} else {
				position += 1;
			}
		}
		
		return item;
	}
	
	/**
	 * Adds the third banner slot used by the three-column layout.
	 */
	static class FeaturedTabletPublicationsViewHolder extends FeaturedPublicationsViewHolder {
		ImageView cover_2;
		Long id_2;
	}

}
