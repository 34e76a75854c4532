package com.gi.touchyBooks.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.system.SystemUtility;
import com.gi.touchyBooks.core.services.DownloadService;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.store.util.MultiTabsMenu;
import com.gi.touchyBooks.ws.dto.Publication;

/**
 * Base for the store tabs. It keeps order status in the local database in step with download
 * broadcasts and builds the intents that open publication details.
 */
public abstract class TouchyBooksStore extends MultiTabsMenu {
	// Constantes
	public static final String TAG = "TouchyBooksStore";
	private static final String LOG_PREFIX = "TouchyBooksStore";
	
	// Variables de conrtol
	private DownloadFinishedReceiver downloadFinishedReceiver;
	private DownloadErrorReceiver downloadErrorReceiver;

	// Variables de control de datos
	protected TouchyBooksDatabase touchyBooksDatabase;
	
	/**
	 * New receivers are registered on every resume and removed on pause. Broadcasts sent while
	 * paused are not received.
	 */
	@Override
	protected void onResume() {
		// Registrar los receptores de fin y error de descarga
		IntentFilter downloadFinishedFilter = new IntentFilter("Download_Finished");
		this.downloadFinishedReceiver = new DownloadFinishedReceiver();
		this.registerAppReceiver(this.downloadFinishedReceiver, downloadFinishedFilter);

		IntentFilter downloadErrorFilter = new IntentFilter("Download_Error");
		this.downloadErrorReceiver = new DownloadErrorReceiver();
		this.registerAppReceiver(this.downloadErrorReceiver, downloadErrorFilter);

		super.onResume();
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33, RECEIVER_NOT_EXPORTED keeps other apps from delivering to these receivers.
		// Older versions have no such flag: there the signature permission keeps them out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter, DownloadService.DOWNLOAD_PERMISSION, null);
		}
	}

	@Override
	protected void onPause() {
		// Desregistrar los receptores de descarga
		this.unregisterReceiver(this.downloadFinishedReceiver);
		this.unregisterReceiver(this.downloadErrorReceiver);
		super.onPause();
	}

	/**
	 * The extra keys here must match the ones the details screens read. The tablet class is used
	 * whenever isPhoneGui is false.
	 */
	public static Intent getShowPublicationDetailsIntent(boolean isPhoneGui, Context context, Publication publication) {
		Intent showDetailIntent = new Intent();
		if (isPhoneGui) {
			showDetailIntent.setClass(context, PublicationDetails.class);
		} else {
			showDetailIntent.setClass(context, PublicationDetailsTablet.class);
		}

		showDetailIntent.putExtra("detailFromStore", true);
		// longValue throws NullPointerException if the publication has no id.
		showDetailIntent.putExtra("publicationId", publication.getId().longValue());
		showDetailIntent.putExtra("cover", publication.getCover());
		showDetailIntent.putExtra("new", publication.isNew());
		showDetailIntent.putExtra("name", publication.getName());
		showDetailIntent.putExtra("language", publication.getLanguage());
		showDetailIntent.putExtra("version", publication.getVersion());
		showDetailIntent.putExtra("free", publication.isFree());
		showDetailIntent.putExtra("prox", publication.isComingSoon());
		showDetailIntent.putExtra("hasSample", publication.isHasSample());
		showDetailIntent.putExtra("price", publication.getPrice());
		showDetailIntent.putExtra("tier", publication.getTier());
		showDetailIntent.putExtra("discount", publication.getDiscount());
		showDetailIntent.putExtra("marketInAppId", publication.getAppleId());
		showDetailIntent.putExtra("description", publication.getDescription());

		// "screenshots" is only added when the list is non-null. Each element must be a String or
		// the cast throws.
		if (publication.getScreens() != null) {
			String[] screens = new String[publication.getScreens().size()];
			for (int i = 0; i < screens.length; i++) {
				screens[i] = publication.getScreens().get(i);
			}
			
			showDetailIntent.putExtra("screenshots", screens);
		}
		showDetailIntent.putExtra("userRating", publication.getUserRating());
		
		// "purchased" and "order_type" are only present when an order type exists. Otherwise they
		// are absent, not false.
		if (publication.getOrderType() != null) {
			showDetailIntent.putExtra("purchased", true);
			showDetailIntent.putExtra("order_type", publication.getOrderType());
		}
		showDetailIntent.putExtra("status", publication.getStatus());
		return showDetailIntent;
	}

	/**
	 * Opens details for a pending sample id with request code ACTIVITY_PUBLICATION_DETAIL. The context must be an Activity.
	 * The id is cleared only when the runnable runs, so a second call before then posts it again.
	 */
	protected void postShowDetailsFromMotor(final Context context, Handler storeHandler) {
		// Si se desea mostrar los detalles de algún libro de manera pendiente
		if (TouchyBooksStoreTabs.samplePubId != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (TouchyBooksStoreTabs.samplePubId == null) {
						return;
					}
					Intent detailsInent = new Intent();

					if (SystemUtility.isVersionTablet()) {
						detailsInent.setClass(context, PublicationDetailsTablet.class);
					} else {
						detailsInent.setClass(context, PublicationDetails.class);
					}

					detailsInent.putExtra("detailFromStore", false);
					detailsInent.putExtra("publicationId", TouchyBooksStoreTabs.samplePubId.longValue());
					((Activity) context).startActivityForResult(detailsInent, TouchyBooksStoreTabs.ACTIVITY_PUBLICATION_DETAIL);

					TouchyBooksStoreTabs.samplePubId = null;
				}
			};
			storeHandler.post(runnable);
		}
	}

	/* Cuando una descarga finaliza, cambiar el estado para que el Store se actualice y el usuario pueda ver el libro */
	public class DownloadFinishedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getLong returns 0 when the key is missing. A null extras bundle throws.
			Long publicationId = intent.getExtras().getLong("publicationId");
			LogUtility.i(LOG_PREFIX, TAG, "Descarga completada de " + publicationId);

			// The status is written to the database before the subclass is notified, so a refresh
			// there reads the new status.
			OrderQuery.updateStatus(TouchyBooksStore.this.touchyBooksDatabase.getMDb(), publicationId, 3);
			TouchyBooksStore.this.onPublicationDownloadFinished(publicationId);
		}
	}

	/* Cuando una descarga falla, marcar el error en el estado para que el Store se actualice */
	public class DownloadErrorReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Long publicationId = intent.getExtras().getLong("publicationId");
			LogUtility.i(LOG_PREFIX, TAG, "Descarga erronea de " + publicationId);

			OrderQuery.updateStatus(TouchyBooksStore.this.touchyBooksDatabase.getMDb(), publicationId, 7);
			TouchyBooksStore.this.onPublicationDownloadError(publicationId);
		}
	}

	protected abstract void onPublicationDownloadFinished(long id);

	protected abstract void onPublicationDownloadError(long id);
}
