/*
 * Delivers a publication after a store purchase. deliverPurchase reads the saved user and device
 * from encrypted preferences and registers the order with the orders service. It then fetches the
 * download URL, records or reports the order in the local database and analytics, and asks
 * DownloadManager to start the download. Instances come from a static factory that replaces a
 * shared static reference and stores the activity used for binding. itemId and mActivity come from
 * the BackgroundPurchaseObserver base. The listed failures end quietly with false, except a lack
 * of disk space, which also shows a long toast.
 */
package com.gi.touchyBooks.core.billing.market.bg;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import com.gi.androidmarket.billing.market.bg.BackgroundPurchaseObserver;
import com.gi.touchyBooks.analytics.TBCAnalyticsManager;
import com.gi.touchyBooks.core.R;
import com.gi.touchyBooks.core.download.DownloadManager;
import com.gi.touchyBooks.core.exception.DownloadServiceBindingException;
import com.gi.touchyBooks.core.exception.DownloadUrlException;
import com.gi.touchyBooks.core.exception.NotEnoughMemorySpaceException;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.core.util.CryptoSharedPreferences;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.db.query.exception.InsertException;
import com.gi.touchyBooks.ws.IOrdersService;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.dto.Purchase;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.OrdersException;
import com.gi.touchyBooks.ws.exception.ServerErrorException;
import com.gi.touchyBooks.ws.impl.CatalogService;
import com.gi.touchyBooks.ws.impl.OrdersService;
import com.gi.touchyBooks.ws.util.Utilities;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TBBackgroundPurchaseObserver extends BackgroundPurchaseObserver {
	/**
	 * Replaced on every call of the two-argument getInstance, so the shared reference always
	 * points to the most recently created observer.
	 */
	protected static TBBackgroundPurchaseObserver tbBackgroundPurchaseObserver;
	private Activity activity;
	private TouchyBooksDatabase touchyBooksDatabase;
	
	public static TBBackgroundPurchaseObserver getInstance()
	{
		// Null until getInstance(Activity, Handler) has run at least once.
		return tbBackgroundPurchaseObserver;
	}
	
	
	public static TBBackgroundPurchaseObserver getInstance(Activity activity, Handler handler)
	{
		tbBackgroundPurchaseObserver = new TBBackgroundPurchaseObserver(activity, handler);
		// Set after construction; this is the activity later used for the download binding and the
		// disk-space toast, while mActivity is used for preferences and services.
		tbBackgroundPurchaseObserver.activity = activity;
		return tbBackgroundPurchaseObserver;
	}
	
	private TBBackgroundPurchaseObserver(Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	
	@Override
	protected boolean deliverPurchase()
	{
		boolean result = false;
		touchyBooksDatabase = TouchyBooksDatabase.getInstance(null);
		
		// Without an item id there is nothing to order, so delivery fails before any preference or
		// network access.
		if ( ( itemId == null ) || (itemId.equals("") ) ){
			return false;
		}
		
		try {
			CryptoSharedPreferences cryptoSharedPreferences = new CryptoSharedPreferences(mActivity, "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
			// Both values default to an empty string when the key is absent; delivery continues
			// only if both parse to non-null objects.
			JSONObject jsonUserDeviceId = Utilities.getRootElement(cryptoSharedPreferences.getString("user_device_id",""));
			JSONObject jsonUser =  Utilities.getRootElement(cryptoSharedPreferences.getString("user", ""));
			
			if ( jsonUserDeviceId == null || jsonUserDeviceId.equals("") || jsonUser == null || jsonUser.equals("")){
				return false;
			}
			
			Login login = new Login(jsonUserDeviceId, jsonUser );

			IOrdersService iOrdersService = new OrdersService(mActivity);
			
			// Creates the order for itemId; the id of the purchase it returns is then used to
			// request the download URL.
			Purchase purchase = iOrdersService.addOrder(login, null,itemId, 0,
					CoreConstants.getUserDeviceType());
			
			URL zipCompressedPublicationUrl = iOrdersService.download(login,purchase.getId(),
					CoreConstants.getUserDeviceType());

			// Because order type 0 is set here, the orderType check in the existing-order branch
			// always passes in this flow.
			purchase.setOrderType(0);
			purchase.setDownloadUrl(zipCompressedPublicationUrl);
			String publicationVersion = null;
			String publicationName = null;
			
			if (purchase != null) {

				ContentValues initialContentValues = null;
	
				// An order already in the database supplies name and version from its row;
				// otherwise the publication is fetched from the catalog and inserted as a new row.
				if (OrderQuery.existsOrder(touchyBooksDatabase.getMDb(), purchase.getId()) == true) {
					Cursor cursor = OrderQuery.fetchOrder(touchyBooksDatabase.getMDb(), purchase.getId());

					publicationVersion = cursor.getString(cursor.getColumnIndexOrThrow("version"));
					publicationName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					
					if ( purchase.getOrderType() == 0 ) {
						// The stored price goes through Double.toString, so a column value of 2.99
						// is sent as "2.99"; an order that is a demo is also reported as a
						// demo-to-full upgrade.
						TBCAnalyticsManager.sharedTBCAnalyticsManager().reportTouchyBookPurchase(
								publicationName, 
								purchase.getId(), 
								new Double(cursor.getDouble(cursor.getColumnIndexOrThrow("price"))).toString() );

						if ( OrderQuery.isDemo( touchyBooksDatabase.getMDb(), purchase.getId() ) ) {
							TBCAnalyticsManager.sharedTBCAnalyticsManager().reportDemoToFullVersion(
									publicationName, 
									purchase.getId());
						}
					}
					
				} else {
					// With no local row, details come from the catalog; a null answer ends
					// delivery with false and nothing stored.
					CatalogService catalogService = new CatalogService(mActivity);
					Publication publication = catalogService.getPublication(purchase.getId(), null);
					
					if ( publication == null ) {
						return false;
					}
					
					publicationVersion = publication.getVersion();
					publicationName = publication.getName();
					initialContentValues = new ContentValues();
					
					initialContentValues
							.put("_id", publication.getId());
				
					// The marketId column is filled from getAppleId.
					initialContentValues
					.put("marketId", publication.getAppleId());
					
					initialContentValues
							.put("name", publication.getName());
					
					initialContentValues
							.put("language", publication.getLanguage());
					
					initialContentValues
							.put("price", publication.getPrice());
					
					initialContentValues
							.put("cover", publication.getCover());
					
					initialContentValues
							.put("version", publication.getVersion());
					
					// orderDate is wall-clock milliseconds since the epoch at insertion time.
					initialContentValues.put("orderDate",
							System.currentTimeMillis());
					
					initialContentValues.put("downloadUrl",
							purchase.getDownloadUrl().toString());
					
					initialContentValues.put("description",
							publication.getDescription());
				
					initialContentValues.put("md5",
							purchase.getMd5() );
					
					initialContentValues.put("orderType",
							purchase.getOrderType() );
					
					// New rows start with status 1.
					initialContentValues.put("status", Integer.valueOf(1) );
	
					// An insert failure surfaces as InsertException, caught below, so no download
					// starts and false is returned.
					OrderQuery.insert(touchyBooksDatabase.getMDb(), initialContentValues, mActivity);
					// Here the catalog price may be null, in which case an empty string is
					// reported.
					TBCAnalyticsManager.sharedTBCAnalyticsManager().reportTouchyBookPurchase(
							publication.getName(), 
							publication.getId(), 
							publication.getPrice() == null ? "" : publication.getPrice().toString() );
				}

				Toast.makeText(mActivity,R.string.toast_message_purchase_ok,Toast.LENGTH_SHORT);
				// Starting the download
				DownloadManager.bindToDownloadService(this.activity, purchase.getId(), publicationVersion, 
						zipCompressedPublicationUrl.toString(), publicationName, touchyBooksDatabase);

				// Reached only if binding to the download service returned without throwing; any
				// exception caught below leaves result false.
				result = true;
			}
		}
		catch (final JSONException jsonException) {}
		catch (final NoInternetConnectionException noInternetConnectionException) {}
		catch (final OrdersException ordersException) {}
		catch (final InsertException insertException) {}
		catch (final DownloadServiceBindingException downloadServiceBindingException) {}
		catch (final DownloadUrlException downloadUrlException) {}
		catch (ServerErrorException serverErrorException) {} 
		catch (CatalogException catalogException) {} 
		catch (final NotEnoughMemorySpaceException notEnoughMemorySpaceException) {
			// Uses the activity stored by the factory, which must be set for this toast to work.
			Toast.makeText(this.activity, R.string.downloadFailDiskSpaceMessage, Toast.LENGTH_LONG).show();
		}

		// True once the download request was made; false on missing input, a missing publication
		// or any caught failure.
		return result;
	}
	
}
