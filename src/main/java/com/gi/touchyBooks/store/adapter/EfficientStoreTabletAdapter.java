/*
 * Lays out store publications in rows of up to three cells for a tablet list, taking the column
 * count from an integer resource. getCount returns the number of rows, and getView turns one row
 * index into cells: it first offers the row to insertBanners, and otherwise binds cell k to
 * publication index row * numColumns + k through setItemInformation, then sets the header and
 * footer bars. Subclasses change the behaviour by overriding insertBanners, recalculatePosition,
 * setPublicationAsNew and showHideListHeader. The publications list is shared and changed while
 * rows are bound, and visibleCovers maps each bound publication id to the cover ImageView that
 * currently shows it.
 */
package com.gi.touchyBooks.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.core.util.StoreHandleExternalStorageState;
import com.gi.touchyBooks.store.R;
import com.gi.touchyBooks.store.TouchyBooksStorePubs;
import com.gi.touchyBooks.store.exception.NullDataAdapterException;
import com.gi.touchyBooks.ws.dto.Publication;

import java.io.File;
import java.util.List;

public class EfficientStoreTabletAdapter extends EfficientStoreAdapter {

	/**
	 * Cached as the row view's tag; getView reuses a recycled row only when its tag is of this
	 * type.
	 */
	public static class PublicationTabletViewHolder {
		LinearLayout header;
		PublicationViewHolder holder1;
		PublicationViewHolder holder2;
		PublicationViewHolder holder3;
		LinearLayout foot;
	}

	/**
	 * Reloaded from the resource on every getView call, before insertBanners runs, so overrides of
	 * insertBanners see the current column count.
	 */
	protected int numColumns;

	public EfficientStoreTabletAdapter(Context context, List<Publication> publications, StoreHandleExternalStorageState fileHandler, boolean load_covers_while_fling) throws NullDataAdapterException {
		super(context, publications, fileHandler, load_covers_while_fling);
		// The new-item window starts at index 0; the featured subclass moves it once its banner
		// row has been built.
		first = 0;
	}

	public int getCount() {
		// Rows are the ceiling of publications divided by columns, worked out in float: 7
		// publications in 3 columns gives 2.33, whose intValue 2 is smaller, so 3 rows; 6
		// publications give exactly 2.
		Float publications_count = new Float(publications.size()) / context.getResources().getInteger(R.integer.integer_name);
		return ((publications_count.intValue()) < publications_count) ? publications_count.intValue() + 1 : publications_count.intValue();
	}

	/**
	 * Make a view to hold each row.
	 * 
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtility.i("TouchyBooksStore", "EfficientStoreAdapter", "Creando el item: " + position);

		View convertView2 = null;

		// Read before insertBanners so that banner code and cell indexes use the same column
		// count.
		numColumns = context.getResources().getInteger(R.integer.integer_name);

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		convertView2 = insertBanners(position, convertView);

		// A null from insertBanners means this row holds ordinary publication cells.
		if (convertView2 == null) {

			// Maps the list position to a row index; the featured subclass returns it unchanged.
			position = recalculatePosition(position);

			Publication publication = publications.get((position * numColumns));
			// Null entries at the row's first index are removed until a publication fills it; each
			// removal shifts the following entries down by one.
			while (publication == null) {
				publications.remove((position * numColumns));
				publication = publications.get((position * numColumns));
			}

			// An id of -1 marks the "More results" entry; its view is tagged with -1, so the
			// instanceof check below never reuses it as a publication row.
			if (publication != null && publication.getId() != null && publication.getId().equals(new Long(-1))) {
				// Is a "More results" cell
				convertView2 = mInflater.inflate(R.layout.more_result, null);
				convertView2.setTag(new Long(-1));
			} else {

				PublicationTabletViewHolder holder;
				// When convertView is not null, we can reuse it directly, there is no need
				// to re-inflate it. We only inflate a new View when the convertView supplied
				// by ListView is null or does not hold a row ViewHolder.
				if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof PublicationTabletViewHolder)) {
					convertView2 = mInflater.inflate(R.layout.store_list_item, null);

					// Creates a ViewHolder and stores references to the children views
					// we want to bind data to.
					holder = new PublicationTabletViewHolder();

					holder.header = (LinearLayout) convertView2.findViewById(R.id.tablet_store_item_header);
					holder.foot = (LinearLayout) convertView2.findViewById(R.id.tablet_store_item_foot);

					holder.holder1 = getTabletItemViewHolder(convertView2.findViewById(R.id.store_list_tablet_item_1));
					holder.holder2 = getTabletItemViewHolder(convertView2.findViewById(R.id.store_list_tablet_item_2));
					holder.holder3 = getTabletItemViewHolder(convertView2.findViewById(R.id.store_list_tablet_item_3));

					convertView2.setTag(holder);

				} else {
					// Get the ViewHolder back to get fast access to the TextView
					// and the ImageView.
					convertView2 = convertView;
					holder = (PublicationTabletViewHolder) convertView.getTag();
				}

				// The cell's previous id is removed from visibleCovers before rebinding, so a
				// recycled ImageView is no longer mapped to its old publication. Row 2 with 3
				// columns binds indexes 6, 7 and 8.
				if (holder.holder1 != null) {
					if (holder.holder1.id != null) {
						visibleCovers.remove(holder.holder1.id);
					}
					setItemInformation(numColumns * position, holder.holder1);
				}

				if (holder.holder2 != null) {
					if (holder.holder2.id != null) {
						visibleCovers.remove(holder.holder2.id);
					}
					setItemInformation(numColumns * position + 1, holder.holder2);
				}

				if (holder.holder3 != null) {
					if (holder.holder3.id != null) {
						visibleCovers.remove(holder.holder3.id);
					}

					// The third cell is shown only in the three-column layout and is removed from
					// the layout otherwise.
					if (numColumns == 3) {
						holder.holder3.parent.setVisibility(View.VISIBLE);
						setItemInformation(numColumns * position + 2, holder.holder3);
					} else {
						holder.holder3.parent.setVisibility(View.GONE);
					}
				}

				showHideListHeader(position, holder);

				// The foot bar appears only on the last row counted by getCount.
				if (position == getCount() - 1) {
					holder.foot.setVisibility(View.VISIBLE);
				} else {
					holder.foot.setVisibility(View.GONE);
				}
			}
		}

		return convertView2;
	}

	/**
	 * Shows the header with the top-section title on row 0 only; subclasses override this to
	 * change the row or the title.
	 */
	protected void showHideListHeader(int position, PublicationTabletViewHolder holder) {
		if (position == 0) {
			// If first row, activate info item
			holder.header.setVisibility(View.VISIBLE);
			View view = holder.header.findViewById(R.id.store_header_bar_title);
			if (view != null) {
				((TextView) view).setText(R.string.topSectionName);
			}
		} else {
			// Else, deactivate info item
			holder.header.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds a cell's child views once, when the row is inflated, and sets the fixed background and
	 * icon of the readings area, so binding only changes content.
	 */
	private PublicationViewHolder getTabletItemViewHolder(View convertView2) {
		PublicationViewHolder holder = new PublicationViewHolder();
		holder.parent = convertView2;
		holder.coverContainer = (RelativeLayout) convertView2.findViewById(R.id.cover_container);
		holder.voteContainer = (LinearLayout) convertView2.findViewById(R.id.vote_container);
		holder.readsContainer = (LinearLayout) convertView2.findViewById(R.id.reads_container);
		holder.priceContainer = (LinearLayout) convertView2.findViewById(R.id.price_container);

		holder.cover = (ImageView) convertView2.findViewById(R.id.cover);
		holder.newIcon = (ImageView) convertView2.findViewById(R.id.new_icon);
		holder.name = (TextView) convertView2.findViewById(R.id.name);
		holder.readsBook = (ImageView) convertView2.findViewById(R.id.reads_book);
		holder.numReads = (TextView) convertView2.findViewById(R.id.num_reads);
		holder.ratingBar = (RatingBar) convertView2.findViewById(R.id.small_ratingbar);
		holder.votes = (TextView) convertView2.findViewById(R.id.votes);
		holder.price = (TextView) convertView2.findViewById(R.id.price);
		holder.price_off = (ImageView) convertView2.findViewById(R.id.price_off);
		holder.readsContainer.setBackgroundResource(R.drawable.list_item_read_selector_background);
		holder.readsBook.setImageResource(R.drawable.reads);
		return holder;
	}

	/**
	 * Binds publication index positionItem into one cell; an index past the list end or a null
	 * entry leaves the cell hidden.
	 */
	private void setItemInformation(int positionItem, PublicationViewHolder holder) {
		if (positionItem < publications.size()) {
			Publication publication = (Publication) getItem(positionItem);

			if (publication == null) {
				hideTabletItemElements(holder);
			} else {
				// A "More results" entry landing in a later cell is not drawn: the cell is hidden
				// and a null is inserted before the last entry.
				if (publication.getId() != null && publication.getId().equals(new Long(-1))) {
					publications.add(publications.size() - 1, null);
					hideTabletItemElements(holder);
				} else {
					showTabletItemElements(holder);

					holder.id = publication.getId();
					// The default cover shows until downloadCover delivers the real one.
					holder.cover.setImageBitmap(defaultCover);

					// Check if the publication is new
					publication.setIsNew(setPublicationAsNew(positionItem, holder.newIcon));

					holder.name.setText(publication.getName());

					// Readings
					String reads;
					// Missing or zero readings are shown as "--".
					if (publication.getReadings() != null && publication.getReadings() != 0) {
						reads = publication.getReadings().toString();
					} else {
						reads = "--";
					}
					holder.numReads.setText(reads);

					// Ratings
					if (publication.getRating() == null || publication.getRating().getRating() == null || !(publication.getRating().getRating() > 0)) {
						holder.ratingBar.setVisibility(View.GONE);
						holder.votes.setVisibility(View.VISIBLE);
						holder.votes.setText(R.string.NotEnoughRatings);
					} else {
						holder.ratingBar.setVisibility(View.VISIBLE);
						holder.ratingBar.setRating(publication.getRating().getRating().intValue());
						holder.votes.setVisibility(View.GONE);
					}

					// Price
					if (publication.isComingSoon()) {
						holder.price_off.setVisibility(View.GONE);
						holder.price.setText(R.string.comming);
						holder.price.setBackgroundResource(R.drawable.list_item_prox_selector_background);
					} else if (publication.isFree() && publication.getOrderType() == null) {
						holder.price_off.setVisibility(View.GONE);
						holder.price.setText(R.string.free);
						holder.price.setBackgroundResource(R.drawable.list_item_free_selector_background);
					} else if (publication.getOrderType() != null && publication.getOrderType().intValue() != 1) {
						holder.price_off.setVisibility(View.GONE);

						holder.price.setText("");
						if (publication.getStatus() != null) {
							// Statuses not listed here leave the label empty.
							switch (publication.getStatus()) {
								case 1:
								case 6:
								case 7:
									holder.price.setText(R.string.purchased);
									break;
								case 2:
								case 8:
									holder.price.setText(R.string.downloading);
									break;
								case 3:
									holder.price.setText(R.string.downloaded);
									break;
								case 4:
									holder.price.setText(R.string.installing);
									break;
								case 5:
									holder.price.setText(R.string.installed);
									break;
							}
						}
						holder.price.setBackgroundResource(R.drawable.list_item_free_selector_background);
					} else {
						// Uses the tier table's price with the store currency symbol; when the
						// tier lookup returns null, the publication's own price is shown after "$
						// ".
						Double auxPrice = TouchyBooksStorePubs.getTier(publication.getTier());
						if (auxPrice != null) {
							holder.price.setText(new StringBuilder(String.valueOf(TouchyBooksStorePubs.currencySymbol)).append(df.format(auxPrice)).toString());
						} else {
							holder.price.setText("$ " + df.format(publication.getPrice()));
						}

						holder.price.setBackgroundResource(R.drawable.list_item_price_selector_background);

						// Discount
						if (publication.getDiscount() != null && publication.getDiscount() != Publication.NO_DISCOUNT) {
							holder.price_off.setVisibility(View.VISIBLE);
							// The discount value is used directly as an index into OFF_LIST.
							holder.price_off.setImageResource(OFF_LIST[publication.getDiscount().intValue()]);
						} else {
							holder.price_off.setVisibility(View.GONE);
						}
					}

					holder.parent.setOnClickListener(new ShowPublicationDetailsListener((Publication) getItem(positionItem)));

					// Registered under the publication id so that the cover download can reach the
					// ImageView that shows this publication now.
					visibleCovers.put(holder.id, holder.cover);
					downloadCover(publication, holder.cover);
				}
			}
		} else {
			hideTabletItemElements(holder);
		}
	}

	@Override
	public void getDefaultCover(Context context) {
		defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover);
	}

	@Override
	protected String getCoverSizeExtension() {
		return ".120x150.png";
	}

	@Override
	protected Bitmap getCoverFromStorage(File cover) {
		return BitmapFactory.decodeFile(cover.getAbsolutePath());
	}

	/**
	 * INVISIBLE rather than GONE, so an empty cell keeps its space and the row's other cells stay
	 * in place.
	 */
	private void hideTabletItemElements(PublicationViewHolder holder) {
		holder.name.setVisibility(View.INVISIBLE);
		holder.coverContainer.setVisibility(View.INVISIBLE);
		holder.voteContainer.setVisibility(View.INVISIBLE);
		holder.readsContainer.setVisibility(View.INVISIBLE);
		holder.priceContainer.setVisibility(View.INVISIBLE);
	}

	private void showTabletItemElements(PublicationViewHolder holder) {
		holder.name.setVisibility(View.VISIBLE);
		holder.coverContainer.setVisibility(View.VISIBLE);
		holder.voteContainer.setVisibility(View.VISIBLE);
		holder.readsContainer.setVisibility(View.VISIBLE);
		holder.priceContainer.setVisibility(View.VISIBLE);
	}

	public int getNumColumns() {
		return numColumns;
	}

	/**
	 * Any value set here is replaced from the resource on the next getView call.
	 */
	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

}
