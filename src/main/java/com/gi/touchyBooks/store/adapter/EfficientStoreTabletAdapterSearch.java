/*
 * Tablet adapter for search results that differs from its parent only in the header title it shows
 * on row 0.
 */
package com.gi.touchyBooks.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gi.touchyBooks.core.util.StoreHandleExternalStorageState;
import com.gi.touchyBooks.store.R;
import com.gi.touchyBooks.store.exception.NullDataAdapterException;
import com.gi.touchyBooks.ws.dto.Publication;

import java.util.List;

public class EfficientStoreTabletAdapterSearch extends EfficientStoreTabletAdapter {
	
	public EfficientStoreTabletAdapterSearch(Context context, List<Publication> publications, StoreHandleExternalStorageState fileHandler, boolean load_covers_while_fling) throws NullDataAdapterException {
		super(context, publications, fileHandler, load_covers_while_fling);
	}
	
	@Override
	protected void showHideListHeader(int position, PublicationTabletViewHolder holder) {
		if (position == 0) {
			// If first row, activate info item
			holder.header.setVisibility(View.VISIBLE);
			View view = holder.header.findViewById(R.id.store_header_bar_title);
			if (view != null) {
				((TextView) view).setText(R.string.searchResults);
			}
		} else {
			// Else, deactivate info item
			holder.header.setVisibility(View.GONE);
		}
	}
	
}
