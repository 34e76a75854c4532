/*
 * Feeds a list view with one row per publication. getView first asks the insertBanners hook for a
 * special row, then maps the row to a publications index with recalculatePosition. An id of -1
 * gives a "more results" row; any other id fills a recycled store_list_item row through a view
 * holder. Covers are looked up first in the shared TouchyBooksCache maps, then in a file on
 * external storage or in the cache dir, and otherwise requested from DownloadCoverService; a null
 * map entry marks a request already sent. The adapter registers itself in the cache's destroyables
 * so destroy() can release its list and default bitmap.
 */
package com.gi.touchyBooks.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gi.androidutilities.gui.IOnLockedClickListener;
import com.gi.androidutilities.gui.ImageHelper;
import com.gi.androidutilities.gui.OnLockedClickListener;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.storage.FilesManagement;
import com.gi.touchyBooks.core.IDestroyable;
import com.gi.touchyBooks.core.TouchyBooksCache;
import com.gi.touchyBooks.core.services.DownloadCoverService;
import com.gi.touchyBooks.core.util.StoreHandleExternalStorageState;
import com.gi.touchyBooks.store.R;
import com.gi.touchyBooks.store.TouchyBooksStore;
import com.gi.touchyBooks.store.TouchyBooksStorePubs;
import com.gi.touchyBooks.store.TouchyBooksStoreTabs;
import com.gi.touchyBooks.store.exception.NullDataAdapterException;
import com.gi.touchyBooks.ws.dto.Publication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class EfficientStoreAdapter extends BaseAdapter implements IDestroyable {
	protected static final String LOG_PREFIX = "EfficientStoreAdapter";

	/* Covers y banners */
	protected HashMap<Long, ImageView> visibleCovers;
	/**
	 * Shared by every adapter instance. An id listed here makes downloadCover request the image
	 * again even when the cache already has an entry for it, and the id is removed when that
	 * request is sent.
	 */
	protected static LinkedList<Long> coversDownloaded;
	protected static LinkedList<Long> bannersDownloaded;

	/* Los items a visualizar */
	protected List<Publication> publications;

	/* Imagen por defecto para la portada */
	protected Bitmap defaultCover;

	/* El contexto */
	protected Context context;
	/* El inflador de las vistas */
	protected LayoutInflater mInflater;
	/**
	 * Drops trailing zeros and keeps at most two decimals, so 4.50 prints as "4.5" and 3.0 as "3".
	 */
	protected DecimalFormat df;


	private StoreHandleExternalStorageState storeHandleExternalStorageState;
	
	/** Lista de iconos de los descuentos */
	protected static final Integer OFF_LIST[] = {
			null,
			R.drawable.off_25,
			R.drawable.off_50,
			R.drawable.off_75
	};

	/* Para saber si estamos en un telefono o en un tablet */
	protected boolean isPhoneGui;

	/* Para pintar o no el primer item */
	protected int first;

	/**
	 * Used by the featured subclass both as the size threshold for its banner row and as the
	 * number of publications that get the new badge.
	 */
	protected static final int TOP_NUEVOS = 3;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            El contexto donde creamos el inflador de las vistas;
	 * @param pubs
	 *            La lista con los elementos a mostrar en la lista.
	 * @param storeHandleExternalStorageState
	 * @param isPhoneGui
	 *            Si el GUI es de movil o no
	 * @throws NullDataAdapterException
	 *             Cuando la lista que se recibe es nula.
	 */
	public EfficientStoreAdapter(Context context, List<Publication> pubs, StoreHandleExternalStorageState storeHandleExternalStorageState, boolean isPhoneGui) throws NullDataAdapterException {
		// The context must be an Activity, because downloadCover, downloadBanner and
		// showPublicationDetails cast it to one.
		this.context = context;
		
		// Registration puts this adapter on the cache's destroyables list, so destroy() can be
		// called on it later.
		TouchyBooksCache.getInstance().getDestroyables().add(this);
		
		this.isPhoneGui = isPhoneGui;

		df = new DecimalFormat("0.##");

		// Revisamos el parametro de entrada.
		if (pubs == null) {
			// Thrown before the inflater, the list or any cache map is set up.
			throw new NullDataAdapterException();
		}
		// Cargamos el inflador y la lista.
		mInflater = LayoutInflater.from(context);
		publications = pubs;

		this.storeHandleExternalStorageState = storeHandleExternalStorageState;

		// These maps are static in TouchyBooksCache and shared by all adapters. Whichever adapter
		// is built first creates them, and later adapters reuse whatever is already there.
		if (TouchyBooksCache.covers == null) {
			TouchyBooksCache.covers = new HashMap<Long, Bitmap>();
		}
		if (coversDownloaded == null) {
			coversDownloaded = new LinkedList<Long>();
		}

		if (TouchyBooksCache.banners == null) {
			TouchyBooksCache.banners = new HashMap<Long, Bitmap>();
		}
		if (bannersDownloaded == null) {
			bannersDownloaded = new LinkedList<Long>();
		}
		// Per-instance map from a publication id to the ImageView that is currently showing it.
		visibleCovers = new HashMap<Long, ImageView>();
		
		// Loads the placeholder cover, shrunk to the list cover dimensions.
		getDefaultCover(context);
	}

	public int getCount() {
		return publications.size();
	}

	/**
	 * Obtenemos el item de la posicion indicada
	 * @return el item.
	 */
	public Object getItem(int position) {
		return publications.get(position);
	}

	/**
	 * @return el id del item indicado o -1 si no el id del item o si el id de
	 *         la posicion no es valido
	 */
	public long getItemId(int position) {
		// si no es valida, para evitar la Exception
		return position < publications.size() ? publications.get(position)
				.getId() : -1;
	}

	public View getView(int pos, View vi, ViewGroup parent) {
		LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Creando el item: " + pos);
		// Reset to 0 on every call before insertBanners runs, which may change it. The row whose
		// index equals first is the one that shows the shadow.
		this.first = 0;
		View bannerView = insertBanners( pos, vi);
		if(bannerView != null){
			// A non-null banner row stands for the whole row, so the publication binding below is
			// skipped.
			return bannerView;
		}
		else{
			// Turns the list row number into an index in publications. The base mapping is the
			// identity.
			final int position = recalculatePosition(pos);

			if (publications.get(position).getId().equals(new Long(-1))) {
				// The -1 id is a "more results" sentinel. That row is inflated fresh each time and
				// never reuses convertView.
				vi = mInflater.inflate(R.layout.more_result, null);
				return vi;
			} else {

				final PublicationViewHolder holder;
				/*
				 * Si el view que nos pasan no es null y no es de esta activity
				 * o es null, lo creamos de cero. Si no, lo sacamos del holder.
				 */
				if (vi != null && (vi != null && (vi.getTag() == null || !(vi.getTag() instanceof PublicationViewHolder)))
						|| vi == null) {
					// A convertView tagged with anything but a PublicationViewHolder, such as a
					// "more results" or banner row, can't be reused, so a new row is inflated
					// instead.
					vi = mInflater.inflate(R.layout.store_list_item, null);
					holder = new PublicationViewHolder();
					holder.shadow = ((LinearLayout) vi.findViewById(R.id.featured_item_shadow));
					holder.cover = (ImageView) vi.findViewById(R.id.cover);
					holder.newIcon = (ImageView) vi.findViewById(R.id.new_icon);
					holder.name = (TextView) vi.findViewById(R.id.name);
					holder.readsContainer = (LinearLayout) vi.findViewById(R.id.reads_container);
					holder.readsBook = (ImageView) vi.findViewById(R.id.reads_book);
					holder.numReads = (TextView) vi.findViewById(R.id.num_reads);
					holder.ratingBar = (RatingBar) vi.findViewById(R.id.small_ratingbar);
					holder.votes = (TextView) vi.findViewById(R.id.votes);
					holder.price = (TextView) vi.findViewById(R.id.price);
					holder.price_off = (ImageView) vi.findViewById(R.id.price_off);
					
					// These images never change, so they are set only once, when the row is
					// created.
					holder.readsContainer.setBackgroundResource(R.drawable.list_item_read_selector_background);
					holder.readsBook.setImageResource(R.drawable.reads);
					vi.setTag(holder);

				} else {
					holder = (PublicationViewHolder) vi.getTag();
				}

				if (holder.id != null) {
					// The recycled row's previous id is removed so that id no longer points at an
					// ImageView that is about to show another publication.
					visibleCovers.remove(holder.id);
				}

				// Only the row whose index equals first shows the shadow: index 0 in the base
				// class, index 2 in the featured subclass.
				if(holder.shadow != null) holder.shadow.setVisibility(position == first ? View.VISIBLE : View.GONE);
				final Publication pub = (Publication) getItem(position);

				holder.id = pub.getId();
				// The placeholder is set first so a recycled row doesn't keep showing the last
				// publication's cover while this one loads.
				holder.cover.setImageBitmap(defaultCover);
				// The hook both shows or hides the badge and returns the flag that is stored on
				// the publication.
				pub.setIsNew(setPublicationAsNew(position, holder.newIcon));
				holder.name.setText(pub.getName());
				// Null or zero readings are shown as "--".
				String reads = (pub.getReadings() != null && pub.getReadings() != 0) ? pub.getReadings().toString() : "--";
				holder.numReads.setText(reads);
				// Only ratings above zero are shown as stars, cut to an int, so 3.7 gives 3 stars.
				// Otherwise the "not enough ratings" text is shown.
				if (pub.getRating() != null && pub.getRating().getRating() != null
						&& pub.getRating().getRating() > 0) {
					holder.ratingBar.setVisibility(View.VISIBLE);
					holder.ratingBar.setRating(pub.getRating().getRating()
							.intValue());
					holder.votes.setVisibility(View.GONE);
				} else {
					holder.ratingBar.setVisibility(View.GONE);
					holder.votes.setVisibility(View.VISIBLE);
					holder.votes.setText(R.string.NotEnoughRatings);
	
				}
				// The branches are checked in order: coming soon first, then free with no order
				// type, then any order type other than 1 (which shows a status). Order type 1, or
				// a paid publication with no order type, shows a price.
				if (pub.isComingSoon()) {
					holder.price_off.setVisibility(View.GONE);
					holder.price.setText(R.string.comming);
					holder.price.setBackgroundResource(R.drawable.list_item_prox_selector_background);
				} else if (pub.isFree() && pub.getOrderType() == null) {
					holder.price_off.setVisibility(View.GONE);
					holder.price.setText(R.string.free);
					holder.price.setBackgroundResource(R.drawable.list_item_free_selector_background);
				} else if (pub.getOrderType() != null
						&& pub.getOrderType().intValue() != 1) {
					holder.price_off.setVisibility(View.GONE);
						// The label is cleared first, so a null or unlisted status leaves it
						// blank.
						holder.price.setText("");
						if (pub.getStatus() != null)
							switch (pub.getStatus()) {
								// Status codes map to labels: 1, 6 and 7 mean purchased; 2 and 8
								// downloading; 3 downloaded; 4 installing; 5 installed.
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
						holder.price.setBackgroundResource(R.drawable.list_item_free_selector_background);
				} else {
					// The tier price with the store's currency symbol is preferred. When getTier
					// returns null, the publication's own price is shown with "$ ".
					Double auxPrice = TouchyBooksStorePubs.getTier(pub.getTier());
					if (auxPrice != null) {
						holder.price.setText(new StringBuilder(String.valueOf(TouchyBooksStorePubs.
								currencySymbol)).append(df.format(auxPrice)).toString());
					} else {
						holder.price.setText("$ " + df.format(pub.getPrice()));
					}
					holder.price.setBackgroundResource(R.drawable.list_item_price_selector_background);
	
					if (pub.getDiscount() != null && pub.getDiscount() != Publication.NO_DISCOUNT) {
						holder.price_off.setVisibility(View.VISIBLE);
						// The discount value is used directly as the index into OFF_LIST, so 1
						// shows off_25, 2 off_50 and 3 off_75.
						holder.price_off.setImageResource(OFF_LIST[pub.getDiscount()]);
					} else {
						holder.price_off.setVisibility(View.GONE);
					}
				}
				// Recorded so the ImageView currently showing this id can be found by that id.
				visibleCovers.put(holder.id, holder.cover);
				downloadCover(pub, holder.cover);
	
				// Row shading alternates by parity: odd indexes use background _1 and even indexes
				// use _0.
				vi.setBackgroundResource((position & 1) == 1 ? R.drawable.list_item_selector_background_1
						: R.drawable.list_item_selector_background_0);
	
				return vi;
			}
		}
	}

	protected View insertBanners(int pos, View vi){
		
		// The base class has no banner rows, so every row goes on to the normal publication
		// binding.
		return null;
	}
	
	public int recalculatePosition(int position) {
		return position;
	}

	/**
	 * The base class never shows the badge and always reports the publication as not new.
	 */
	protected boolean setPublicationAsNew(int position, ImageView novedad) {
		novedad.setVisibility(View.GONE);
		return false;
	}

	/**
	 * Caches the child views of one row so a recycled row skips the findViewById lookups. id is
	 * the publication bound to the row, kept so its visibleCovers entry can be removed when the
	 * row is reused.
	 */
	static class PublicationViewHolder {
		Long id;

		LinearLayout shadow;
		
		ImageView cover;
		RelativeLayout coverContainer;

		TextView name;

		TextView votes;
		LinearLayout voteContainer;

		TextView numReads;
		ImageView newIcon, readsBook;
		LinearLayout readsContainer;
		
		RatingBar ratingBar;
		TextView price;
		ImageView price_off;
		LinearLayout priceContainer;

		View parent;
	}

	/**
	 * Holds the two banner images and their publication ids for the featured row.
	 */
	static class FeaturedPublicationsViewHolder {
		Long id_0;
		Long id_1;

		ImageView cover_0;
		ImageView cover_1;
	}

	/**
	 * Opens the details screen for a result, then unlocks the listener so later clicks are handled
	 * again.
	 */
	protected void showPublicationDetails(Publication pub, IOnLockedClickListener onLockedClickListener) {
		
		Intent intent = TouchyBooksStore.getShowPublicationDetailsIntent(isPhoneGui, context, pub);
		
		((Activity) this.context).startActivityForResult(intent, TouchyBooksStoreTabs.ACTIVITY_PUBLICATION_DETAIL);
		
		onLockedClickListener.unlock();
	}

	/**
	 * Click handler that opens a publication's details. It registers with the cache so destroy()
	 * can drop its reference to the publication, and unlike the adapter it reports itself as
	 * erasable.
	 */
	public class ShowPublicationDetailsListener extends OnLockedClickListener  implements IDestroyable  {
		Publication pub;

		public ShowPublicationDetailsListener(Publication pub) {
			this.pub = pub;			
			TouchyBooksCache.getInstance().getDestroyables().add(this);
		}

		@Override
		public void doClick() {
			showPublicationDetails(pub, this);
		}
		
		@Override
		public void destroy() {
			pub = null;
		}

		@Override
		public boolean isEraseable() {
			return true;
		}
	}

	/**
	 * Takes the first source that gives an image: a non-null cached bitmap, then a decodable file,
	 * then a service request. For example, id 42 is looked for as "42.75x110.png" under the mini
	 * covers folder.
	 */
	protected void downloadCover(Publication pub, ImageView cover) {

		if (TouchyBooksCache.covers.containsKey(pub.getId())
				&& TouchyBooksCache.covers.get(pub.getId()) != null) {
			cover.setImageBitmap(TouchyBooksCache.covers.get(pub.getId()));
		}

		else {
			File coverFile = null;

			// Reads from external storage when it is available, and from the activity's cache dir
			// otherwise.
			if (storeHandleExternalStorageState.ismExternalStorageAvailable()) {
				coverFile = FilesManagement.readFileFromExternalStorage(
						"/.TouchyBooks/covers/mini", pub.getId()
								+ getCoverSizeExtension());
			} else {
				coverFile = FilesManagement.readFileFromCacheDir(
						(Activity) context, "/.TouchyBooks/covers/mini",
						pub.getId() + getCoverSizeExtension());
			}

			if (coverFile != null) {

				Bitmap aux = getCoverFromStorage(coverFile);

				if (aux != null) {
					cover.setImageBitmap(aux);
					// A decoded file is cached in memory so later rows skip the disk read.
					TouchyBooksCache.covers.put(pub.getId(), aux);
				}

				else {
					// An undecodable file is deleted, so a later call finds no file and can
					// request a fresh download.
					coverFile.delete();
				}

			} else if (!TouchyBooksCache.covers.containsKey(pub.getId())
					|| coversDownloaded.contains(pub.getId())) {

				// A request is sent when the id has no cache entry at all, or when the id is
				// listed in coversDownloaded. A null entry for an id that isn't listed means a
				// request is already pending, so nothing is sent.
				coversDownloaded.remove(pub.getId());

				Intent i = new Intent((Activity) context,
						DownloadCoverService.class);
				i.putExtra("coverUrl", pub.getCover());
				i.putExtra("coverId", pub.getId());
				i.putExtra("coverName", pub.getId()
						.toString());
				i.putExtra("coverPath",
						"/.TouchyBooks/covers/mini");
				i.putExtra("coverExtension",
						getCoverSizeExtension());
				((Activity) context).startService(i);

				// This null placeholder marks the request as sent, which stops repeated requests
				// while the row is drawn again.
				TouchyBooksCache.covers.put(pub.getId(), null);
			}
		}

	}

	/**
	 * Follows the same cache, file and service steps as downloadCover, but for banners. The file
	 * extension comes from the URL, so ".../promo.jpg" for id 7 gives "7.jpg". The URL must
	 * contain a '.', or substring throws.
	 */
	protected void downloadBanner(Publication pub, ImageView cover, String url) {

		if (TouchyBooksCache.banners.containsKey(pub.getId())
				&& TouchyBooksCache.banners.get(pub.getId()) != null) {
			cover.setImageBitmap(TouchyBooksCache.banners.get(pub.getId()));
		}

		else {
			String extension = url.substring(url.lastIndexOf('.'));

			File coverFile = null;

			if (storeHandleExternalStorageState.ismExternalStorageAvailable()) {
				coverFile = FilesManagement.readFileFromExternalStorage(
						"/.TouchyBooks/banners", pub.getId() + extension);
			} else {
				coverFile = FilesManagement.readFileFromCacheDir(
						(Activity) context, "/.TouchyBooks/banners",
						pub.getId() + extension);
			}

			if (coverFile != null) {

				Bitmap aux = getCoverFromStorage(coverFile);

				if (aux != null) {
					// Corners are rounded with the radius from the resources. The unrounded bitmap
					// is recycled right after, and only the rounded copy is cached.
					Bitmap rounded = ImageHelper.getRoundedCornerBitmap(aux, context
							.getResources()
							.getInteger(R.integer.banner_radious));
					cover.setImageBitmap(rounded);
					aux.recycle();
					TouchyBooksCache.banners.put(pub.getId(), rounded);
				}

				else {
					coverFile.delete();
				}

			} else if (!TouchyBooksCache.banners.containsKey(pub.getId())
					|| bannersDownloaded.contains(pub.getId())) {

				bannersDownloaded.remove(pub.getId());

				Intent i = new Intent((Activity) context,
						DownloadCoverService.class);
				// These two extras, which cover requests don't carry, are only added for banners.
				i.putExtra("Cover_Downloaded",
						"Store_Banner_Downloaded");
				i.putExtra("Cover_Not_Downloaded",
						"Store_Banner_Not_Downloaded");
				i.putExtra("coverUrl", url);
				i.putExtra("coverId", pub.getId());
				i.putExtra("coverName", pub.getId()
						.toString());
				i.putExtra("coverPath",
						"/.TouchyBooks/banners");
				i.putExtra("coverExtension", extension);
				((Activity) context).startService(i);

				TouchyBooksCache.banners.put(pub.getId(), null);
			}

		}

	}

	public void getDefaultCover(Context context) {

		// The float dimensions are cut to ints to give the target size for shrinking the resource.
		defaultCover = FilesManagement.LoadAndShrinkBitmapFromResource(context.getResources(),
			R.drawable.default_cover,
			new Float(context.getResources().getDimension(R.dimen.store_list_item_cover_width)).intValue(),
			new Float(context.getResources().getDimension(R.dimen.store_list_item_cover_height)).intValue());
	
	}

	protected String getCoverSizeExtension() {
		// This suffix is used both to find the file on disk and as the coverExtension sent to the
		// service, so both always use the same name.
		return ".75x110.png";
	}

	protected Bitmap getCoverFromStorage(File coverFile) {
		// Returns null when the file can't be decoded, which makes the caller delete the file.
		return BitmapFactory.decodeFile(coverFile.getAbsolutePath());
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setPublications(List<Publication> publications) {
		this.publications = publications;
	}

	public List<Publication> getPublications() {
		return publications;
	}

	public void setDefaultCover(Bitmap defaultCover) {
		this.defaultCover = defaultCover;
	}

	public Bitmap getDefaultCover() {
		return defaultCover;
	}

	public HashMap<Long, Bitmap> getCovers() {
		// Returns the shared static map itself, not a copy.
		return TouchyBooksCache.covers;
	}

	public LinkedList<Long> getCoversDownloaded() {
		return coversDownloaded;
	}

	public HashMap<Long, Bitmap> getBanners() {
		return TouchyBooksCache.banners;
	}

	public LinkedList<Long> getBannersDownloaded() {
		return bannersDownloaded;
	}

	public HashMap<Long, ImageView> getVisibleCovers() {
		return visibleCovers;
	}

	public void setVisibleCovers(HashMap<Long, ImageView> visibleCovers) {
		this.visibleCovers = visibleCovers;
	}

	public void destroy(){
		if(publications != null) {
			// publications is the same list object passed to the constructor or to
			// setPublications, so this also empties the caller's list.
			publications.clear();
		}
		
		if(defaultCover != null) {
			defaultCover.recycle();
			defaultCover = null;
		}
	}
	
	public boolean isEraseable(){
		// Unlike ShowPublicationDetailsListener, the adapter reports itself as not erasable.
		return false;
	}
	
}
