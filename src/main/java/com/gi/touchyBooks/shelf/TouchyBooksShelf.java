/*
 * Shows the user's publications as a grid shelf inside a parent activity.
 * loadUserOrdersInformation fills shelfItems and the id-keyed shelfItemsMap through OrderQuery;
 * onDownloadsUpdated and the download callbacks merge download state into those items and the
 * database; EfficientShelfItemsAdapter draws them, padded with empty slots. Covers come from an
 * in-memory cache, from local files, or from DownloadCoverService, whose result broadcasts the two
 * receivers paint into the views recorded in visibleCovers. A tap opens a standalone app, or runs
 * InstallPublicationAsyncTask (version check, checksum and secure-code check, unzip, launch of
 * TouchyBooksLauncher) or RestartDownloadPublicationAsyncTask. onCreate must set context and the
 * database before loading; onResume swaps context to the parent and reloads, and onPause clears
 * the list unless a book has just been launched.
 */
package com.gi.touchyBooks.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.gi.androidutilities.gui.IOnLockedClickListener;
import com.gi.androidutilities.gui.OnLockedClickListener;
import com.gi.androidutilities.gui.OnLockedItemClickListener;
import com.gi.androidutilities.gui.Orientation;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.security.CryptoPower;
import com.gi.androidutilities.util.security.Security;
import com.gi.androidutilities.util.storage.FilesManagement;
import com.gi.androidutilities.util.storage.MemoryStatus;
import com.gi.androidutilities.util.storage.MonitorExternalStorage;
import com.gi.androidutilities.util.system.SystemUtility;
import com.gi.androidutilities.util.zip.UnZip;
import com.gi.touchyBooks.analytics.TBCAnalyticsManager;
import com.gi.touchyBooks.core.IDestroyable;
import com.gi.touchyBooks.core.R;
import com.gi.touchyBooks.core.TouchyBooksCache;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.core.download.Download;
import com.gi.touchyBooks.core.download.DownloadManager;
import com.gi.touchyBooks.core.download.DownloadProgessBar;
import com.gi.touchyBooks.core.exception.DownloadServiceBindingException;
import com.gi.touchyBooks.core.exception.DownloadUrlException;
import com.gi.touchyBooks.core.exception.NotEnoughMemorySpaceException;
import com.gi.touchyBooks.core.gui.OnPhoneTabItemsLockedClickListener;
import com.gi.touchyBooks.core.services.DownloadCoverService;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.core.util.CryptoSharedPreferences;
import com.gi.touchyBooks.core.util.StoreHandleExternalStorageState;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.shelf.dto.ShelfItem;
import com.gi.touchyBooks.shelf.exception.IntegrityException;
import com.gi.touchyBooks.shelf.exception.ZipCorruptedException;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.OrdersException;
import com.gi.touchyBooks.ws.impl.OrdersService;
import com.gi.touchyBooks.ws.util.Utilities;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds itself to the cache's destroyables list in onCreate, so destroy() below can free its
 * bitmaps and maps; isEraseable answers false.
 */
public class TouchyBooksShelf extends DownloadManager implements IDestroyable {

	/**
	 * Same value as the literal request code that onPostExecute of the install task passes to
	 * startActivityForResult.
	 */
	public static final int REQUEST_CODE_RUN_BOOK = 0;

	public static final String TAG = "TouchyBooksShelf";
	public static final String LOG_PREFIX = "TouchyBooksShelf";

	/**
	 * Ids handled by showCustomDialog, a path separate from onCreateDialog, so they can share
	 * numbers with the alert dialog ids without clashing.
	 */
	private static final int PROGRESS_DIALOG_INSTALL_PUBLICATION = 1;
	private static final int PROGRESS_DIALOG_RESTART_DOWNLOAD_PUBLICATION = 2;
	
	private static final int RUN_THE_BOOK = 0;

	/**
	 * Boolean that becomes true once the first-open info dialog for a standalone publication has
	 * led to a successful launch; after that, a tap opens the app directly.
	 */
	private static final String SHARED_PREFS_KEY_STANDALONE_INFO = "standalone_info";
	
	protected LayoutInflater mInflater;

	/**
	 * Null until calculateNumColumns runs; getView also rewrites it from the grid's real width,
	 * and getCount divides by it.
	 */
	private Integer numColumns;

	private int displayWidth;

	private int coverWidth;

	private int coverHeight;

	/**
	 * Shrunk cover bitmaps by publication id. A key that maps to null means a DownloadCoverService
	 * request has been sent and its answer has not been handled yet.
	 */
	private HashMap<Long, Bitmap> covers;

	/**
	 * Keyed by the id's string form because NewCoverDownloadedReceiver looks views up by the
	 * coverName extra, which downloadCover sends as pubId.toString().
	 */
	protected HashMap<String, ImageView> visibleCovers;

	/**
	 * Ids (as Integer) whose download broadcast has arrived; downloadCover uses it to allow a
	 * second request when the local file still can't be read.
	 */
	private LinkedList<Integer> coversDownloaded;

	/**
	 * When true, getView shows the delete button on every item that isn't downloading or
	 * enqueuing.
	 */
	private boolean shelfEditable;

	private View finishEditShelf;

	private View editShelf;

	protected TouchyBooksDatabase touchyBooksDatabase;

	/**
	 * Placeholder drawn in each cell before its real cover is known; destroy() recycles it and
	 * nulls it, and onResume loads it again.
	 */
	private Bitmap default_pub;

	/**
	 * Broadcast actions handed to DownloadCoverService as extras and registered in onResume, so
	 * the service's replies come back to the two receivers.
	 */
	private static final String SHELF_COVER_DOWNLOADED = "Shelf_Cover_Downloaded";

	private static final String SHELF_COVER_NOT_DOWNLOADED = "Shelf_Cover_Not_Downloaded";

	private NewCoverDownloadedReceiver newCoverDownloadedReceiver;

	private CoverNotDownloadedReceiver coverNotDownloadedReceiver;

	/**
	 * Minimum number of slots getCount reserves so a nearly empty shelf still draws full rows of
	 * shelf graphics.
	 */
	private int maxItemEmptyShelf;
	
	/**
	 * Grid order of real items; position in this list equals grid position, and positions past its
	 * end are empty padding slots.
	 */
	private List<ShelfItem> shelfItems;
	
	/**
	 * Same items as shelfItems, rebuilt together with it, so download callbacks that only know an
	 * id can find the item.
	 */
	private HashMap<Long, ShelfItem> shelfItemsMap;
	
	private EfficientShelfItemsAdapter efficientShelfItemsAdapter;

	/**
	 * Written by the install task when the stored version differs, and read later by the
	 * new-version dialog's OK button.
	 */
	private int itemPositionToRestart;

	/**
	 * onResume sets it true; the install task sets it false just before launching a book, which
	 * keeps onPause from clearing the list while the reader is on top.
	 */
	private boolean cleanOnResume;

	/**
	 * Full-screen dialog holding a snapshot of the tab host while a publication installs; every
	 * outcome of the install task and the cancel button dismiss it.
	 */
	private Dialog dialogSplash;

	private InstallPublicationAsyncTask installPublicationAsyncTask;
	
	/**
	 * Lock of the grid tap that started the current install; released in the task's onPostExecute
	 * or by the progress dialog's cancel button, which then nulls it.
	 */
	private IOnLockedClickListener onInstallPubLockedClickListener;

	/**
	 * Shared with downloadCover and NewCoverDownloadedReceiver to choose between external storage
	 * and the cache directory.
	 */
	private StoreHandleExternalStorageState storeHandleExternalStorageState;

	private MonitorExternalStorage monitorExternalStorage;
	
	/**
	 * Item the first-open info dialog will launch; the dialog reads it when OK is pressed.
	 */
	private ShelfItem standalonItem;
	
	/**
	 * Target of the delete and forced-delete dialogs, set before showDialog because those dialogs
	 * are created once and read this field at click time.
	 */
	private ShelfItem itemToDelete;
	
	/**
	 * Standalone item whose uninstall was started; checkStandaloneUninstallation looks at it on
	 * the next onResume.
	 */
	private ShelfItem standAloneMarketIdToDelete;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shelf);
		// Everything below reads context, so it must be set before any other step.
		context = this; //Do this first
		
		TouchyBooksCache.getInstance().getDestroyables().add(this);
		// The monitor updates storeHandleExternalStorageState as the external storage state
		// changes, and later cover lookups pick their location from it.
		storeHandleExternalStorageState = new StoreHandleExternalStorageState();
		monitorExternalStorage = new MonitorExternalStorage(this, storeHandleExternalStorageState);
		monitorExternalStorage.startWatchingExternalStorage();
		touchyBooksDatabase = TouchyBooksDatabase.getInstance(context);
		covers = new HashMap<Long, Bitmap>();
		visibleCovers = new HashMap<String, ImageView>();
		coversDownloaded = new LinkedList<Integer>();
		maxItemEmptyShelf = getResources().getInteger(R.integer.grid_max_item_empty_shelf);
		// Reset here and filled by calculateNumColumns below, before the adapter's getCount first
		// divides by it.
		numColumns = null;
		
		shelfEditable = false;

		mInflater = LayoutInflater.from(context);

		// Resource dimensions are floats in pixels; the fraction is dropped, e.g. 150.7 becomes
		// 150.
		coverWidth = new Float(context.getResources()
				.getDimension(R.dimen.grid_item_width)).intValue();

		coverHeight = new Float(context.getResources().getDimension(
				R.dimen.grid_item_height)).intValue();

		// The placeholder is shrunk to the cover size once and reused for every cell.
		if (default_pub == null)
			default_pub = FilesManagement.LoadAndShrinkBitmapFromResource(
					((Activity) context).getResources(), R.drawable.default_pub,
					coverWidth, coverHeight);

		final GridView grid = (GridView) findViewById(R.id.myGrid);

		editShelf = findViewById(R.id.edit_shelf);

		finishEditShelf = findViewById(R.id.finish_edit_shelf);

		// Must run before the adapter is attached: getCount and getView read shelfItems straight
		// away.
		loadUserOrdersInformation();

		calculateNumColumns();

		efficientShelfItemsAdapter = new EfficientShelfItemsAdapter(
				context);

		grid.setAdapter(efficientShelfItemsAdapter);
		// The locked listener blocks further taps until unlock(). Each synchronous branch unlocks
		// at once; the install and restart tasks get this listener and unlock it when they finish.
		grid.setOnItemClickListener(new OnLockedItemClickListener() {

			@Override
			public void doClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on padding slots past the real items do nothing except release the lock.
				if (TouchyBooksShelf.this.shelfItems != null && !TouchyBooksShelf.this.shelfItems.isEmpty() && position < TouchyBooksShelf.this.shelfItems.size()) {

					final ShelfItem shelfItem = TouchyBooksShelf.this.shelfItems.get(position);
					
					// Standalone items are separate apps. The first tap shows the info dialog
					// (which launches on OK); later taps open the app. If the app can't be found,
					// the forced-delete dialog removes the entry.
					if (shelfItem.isStandalone()) {
						try {
							SharedPreferences prefs = context.getSharedPreferences("Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
							boolean standaloneInfoShowed = prefs.getBoolean(SHARED_PREFS_KEY_STANDALONE_INFO, false);
							
							if (standaloneInfoShowed) {
								SystemUtility.openAplication(context, shelfItem.getMarketId());
							} else {
				                standalonItem = shelfItem;
				                showDialog(ALERT_DIALOG_FIRST_STANDALONE_PUB_OPENED);
							}
						} catch (ActivityNotFoundException e) {                
			                deleteStandalonePublicationWithInfo(shelfItem);
			            } catch (PackageManager.NameNotFoundException e) {                
			            	deleteStandalonePublicationWithInfo(shelfItem);			            						
						} 						
						unlock();
					} else {
						// Status codes match how getView draws the download: 2 and 3 show a plain
						// cover, and 2 opens the book; 4 shows the restart icon and restarts the
						// download; 0, 1 and 3 only unlock.
						if (shelfItem.getDownload() != null) {
							switch(shelfItem.getDownload().getStatus()) {
								case 0:
								case 1:
								case 3:						
									unlock();
								break;		
								case 2:
									installPublicationAsyncTask = new InstallPublicationAsyncTask(this);
									installPublicationAsyncTask.execute(position);
								break;				
								case 4:
									new RestartDownloadPublicationAsyncTask(this).execute(position);
								break;
								default:
									unlock();							
								break;
							}
						} else {
							// Without a download, the order status decides: 3 (written by
							// onDownloadFinished) and 5 install and open; 7 (written by
							// onDownloadError and by a missing zip) restarts the download; others
							// only unlock.
							switch(shelfItem.getOrderStatus()) {						
								case 0:
								case 1:						
								case 2:
								case 4:
								case 6:
									unlock();
								break;		
								case 3:
								case 5:
									installPublicationAsyncTask = new InstallPublicationAsyncTask(this);
									installPublicationAsyncTask.execute(position);
								break;				
								case 7:
									new RestartDownloadPublicationAsyncTask(this).execute(position);
								break;
								default:
									unlock();							
								break;
							}							
						}
					}
				} else 
					unlock();
			}
		});

		// Entering edit mode swaps the two buttons and redraws the grid so getView adds the delete
		// buttons.
		editShelf.setOnClickListener(new OnLockedClickListener() {

			@Override
			public void doClick() {

				finishEditShelf.setVisibility(View.VISIBLE);

				editShelf.setVisibility(View.INVISIBLE);

				shelfEditable = true;

				efficientShelfItemsAdapter.notifyDataSetChanged();
				
				unlock();

			}
		});

		// Leaving edit mode reverses the swap; the redraw hides the delete buttons again.
		finishEditShelf.setOnClickListener(new OnLockedClickListener() {

			@Override
			public void doClick() {

				finishEditShelf.setVisibility(View.INVISIBLE);

				editShelf.setVisibility(View.VISIBLE);

				shelfEditable = false;

				efficientShelfItemsAdapter.notifyDataSetChanged();
				
				unlock();

			}
		});
	}

	@Override
	protected void onResume() {
		// Lifecycle logging only.
		LogUtility.i(TAG, LOG_PREFIX, "Entrando en el onresume");		
		
		super.onResume();
		// From here on, context is the parent activity, so dialogs, rotation locks and
		// startActivityForResult in the tasks go through it.
		context = getParent(); //Do this second
		// Undoes the lock taken by screenCaptureDialog when an install launched a book.
		Orientation.unlockScreenRotation((Activity) context);
		// Lets onPause clear the list, unless an install launches a book before then.
		cleanOnResume = true;
		// Reapplies the shelf background and column count for the orientation in force now, which
		// may have changed while paused.
		onConfigurationChanged(getResources().getConfiguration()); 
		calculateNumColumns();
		touchyBooksDatabase = TouchyBooksDatabase.getInstance(getApplicationContext());		
		if (monitorExternalStorage != null)
			monitorExternalStorage.startWatchingExternalStorage();

		// Registered here and unregistered in onPause; the two calls must stay paired, as
		// unregisterReceiver throws for a receiver that isn't registered.
		IntentFilter iF = new IntentFilter(SHELF_COVER_DOWNLOADED);
		newCoverDownloadedReceiver = new NewCoverDownloadedReceiver();
		registerReceiver(newCoverDownloadedReceiver, iF);

		IntentFilter notDownloadedIF = new IntentFilter(
				SHELF_COVER_NOT_DOWNLOADED);
		coverNotDownloadedReceiver = new CoverNotDownloadedReceiver();
		registerReceiver(coverNotDownloadedReceiver, notDownloadedIF);

		if (default_pub == null)
			default_pub = FilesManagement.LoadAndShrinkBitmapFromResource(
					((Activity) context).getResources(), R.drawable.default_pub,
					coverWidth, coverHeight);
		
		// Runs before the reload: it deletes the database row first, so loadUserOrdersInformation
		// does not bring the uninstalled app back.
		checkStandaloneUninstallation();
		
		loadUserOrdersInformation();
		
		// Puts current download state into the freshly loaded items and redraws.
		onDownloadsUpdated();
		
		OnPhoneTabItemsLockedClickListener.getInstance().unlockAll();
	}
	
	/**
	 * After returning from the system uninstall screen: if the app is gone, or looking it up
	 * fails, its shelf record is deleted. The field is cleared in every case, so the check runs
	 * once per uninstall attempt.
	 */
	private void checkStandaloneUninstallation() {
		if (standAloneMarketIdToDelete != null) {        
            try {
                if (!SystemUtility.isInstalled(context, standAloneMarketIdToDelete.getMarketId()))                
                    deleteStandalonePublication(standAloneMarketIdToDelete);
            } catch (ActivityNotFoundException e) {
                deleteStandalonePublication(standAloneMarketIdToDelete);
            } catch (PackageManager.NameNotFoundException e) {
                deleteStandalonePublication(standAloneMarketIdToDelete);
            }
            standAloneMarketIdToDelete = null;
		}        
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtility.i(TAG, LOG_PREFIX, "Entrando en el onRestoreInstanceState");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtility.i(TAG, LOG_PREFIX, "Entrando en el onSaveInstanceState");
	}

	@Override
	protected void onPause() {
		LogUtility.i(TAG, LOG_PREFIX, "Entrando en el onpause");
		
		super.onPause();

		if (monitorExternalStorage != null) 
			monitorExternalStorage.stopWatchingExternalStorage();
		// Paired with the registrations in onResume.
		unregisterReceiver(newCoverDownloadedReceiver);
		unregisterReceiver(coverNotDownloadedReceiver);
		
		// Clearing on every pause makes onResume's reload start from an empty list; it is skipped
		// when a book has just been launched.
		if (cleanOnResume)
			clearUserOrdersInformation();		
	}

	/**
	 * Only the landscape and portrait values recompute columns and change the background; any
	 * other orientation value leaves both as they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LinearLayout aux = (LinearLayout) findViewById(R.id.featured_table);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			calculateNumColumns();
			if (aux != null)
				aux.setBackgroundResource(R.drawable.shelf_bg_land);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			calculateNumColumns();
			if (aux != null)
				aux.setBackgroundResource(R.drawable.shelf_bg_port);
		}
	}
	
	//----- ALERT DIALOGS CONSTANTS ------------------------------------------------------------------------
	private static final int ALERT_DIALOG_DELETE_BOOK = 1;
    /**
     * Dialog ids for showDialog; the install task also returns them as result codes, which is why
     * onPostExecute can pass its result straight to showAsyncDialog.
     */
    private static final int ALERT_DIALOG_ZIP_CORRUPTED = 2;
    private static final int ALERT_DIALOG_INTEGRITY = 3;
    private static final int ALERT_DIALOG_FREE_SPACE = 4;
    private static final int ALERT_DIALOG_NEW_VERSION = 5;
    private static final int ALERT_DIALOG_FORCED_DELETE_STANDALONE_PUBLICATION = 6;
    private static final int ALERT_DIALOG_FIRST_STANDALONE_PUB_OPENED = 7;
    private static final int ALERT_DIALOG_INSTALLING_PUBLICATION = 8;

//----- ALERT DIALOGS DEFINITIONS ----------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog;
		ProgressDialog progressDialog;
		
		// onCreateDialog builds each id once and the dialog is then reused, so the click handlers
		// read fields such as itemToDelete, standalonItem and itemPositionToRestart when clicked
		// rather than capturing values here.
		switch(id) {
			case ALERT_DIALOG_DELETE_BOOK:
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.deletePublicationTitle)
						.setMessage(R.string.deletePublicationMessage)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							            @Override
										public void onClick(DialogInterface dialog, int id) {
											// Standalone items are uninstalled through the system,
											// and the record is removed on the next onResume; if
											// the uninstall can't even start, the record is
											// removed right away and both fields are cleared.
											// Other items go through deleteBookFromLibrary().
											if (TouchyBooksShelf.this.itemToDelete != null) {
	                                            if (TouchyBooksShelf.this.itemToDelete.isStandalone()) {
	                                                try {
	                                                    standAloneMarketIdToDelete = TouchyBooksShelf.this.itemToDelete;                                
	                                                    
	                                                    SystemUtility.uninstallAplication(context, standAloneMarketIdToDelete.getMarketId());
	                                                } catch (ActivityNotFoundException e) {
	                                                    deleteStandalonePublication();
	                                                    TouchyBooksShelf.this.itemToDelete = null;
	                                                    standAloneMarketIdToDelete = null;
	                                                } catch (PackageManager.NameNotFoundException e) {
	                                                    deleteStandalonePublication();
	                                                    TouchyBooksShelf.this.itemToDelete = null;
	                                                    standAloneMarketIdToDelete = null;
	                                                }
	                                            } else
	                                                deleteBookFromLibrary();
	                                        }
										}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Dismissed, not removed, so the same dialog can be shown
										// again.
										dismissDialog(ALERT_DIALOG_DELETE_BOOK);
									}
								}
							);
				alertDialog = builder.create();
			break;
			
			case ALERT_DIALOG_ZIP_CORRUPTED:
				AlertDialog.Builder zipCorruptedBuilder = new AlertDialog.Builder(context);
				zipCorruptedBuilder.setTitle(R.string.error)
						.setMessage(R.string.zipCorruptedMessage)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dismissDialog(ALERT_DIALOG_ZIP_CORRUPTED);
									}
								});
				alertDialog = zipCorruptedBuilder.create();
			break;
			
			case ALERT_DIALOG_INTEGRITY:
				AlertDialog.Builder integrityBuilder = new AlertDialog.Builder(context);
				integrityBuilder.setTitle(R.string.error)
						.setMessage(R.string.integrityMessage)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dismissDialog(ALERT_DIALOG_INTEGRITY);
									}
								});
				alertDialog = integrityBuilder.create();
			break;
			
			case ALERT_DIALOG_FREE_SPACE:
				AlertDialog.Builder freeSpaceBuilder = new AlertDialog.Builder(context);
				freeSpaceBuilder.setTitle(R.string.downloadFailDiskSpaceTitle)
						.setMessage(R.string.downloadFailDiskSpaceMessage)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dismissDialog(ALERT_DIALOG_FREE_SPACE);
									}
								});
				alertDialog = freeSpaceBuilder.create();
			break;
			
			case ALERT_DIALOG_NEW_VERSION:
				AlertDialog.Builder newVersionBuilder = new AlertDialog.Builder(context);
				newVersionBuilder.setTitle(R.string.updateAvailableText)
						.setMessage(R.string.updateAvailableMessage)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dismissDialog(ALERT_DIALOG_NEW_VERSION);
										// Removes only the files of the old version at that
										// position, keeping the list entry and database row, then
										// starts a new download for the same position. The task
										// gets no listener because no tap lock is held here.
										deleteBookFromLibrary(itemPositionToRestart);
										new RestartDownloadPublicationAsyncTask(null).execute(itemPositionToRestart);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dismissDialog(ALERT_DIALOG_NEW_VERSION);
									}
								});
				alertDialog = newVersionBuilder.create();
			break;
		
			case ALERT_DIALOG_FORCED_DELETE_STANDALONE_PUBLICATION:
	            AlertDialog.Builder forcedDeleteStandablonePubBuilder = new AlertDialog.Builder(context);
	            forcedDeleteStandablonePubBuilder.setTitle(R.string.error)
	                    .setMessage(R.string.alert_dialog_message_standalonePubNoAvailable)
	                    .setCancelable(false)
	                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                            dismissDialog(ALERT_DIALOG_FORCED_DELETE_STANDALONE_PUBLICATION);
	                            // Deletes the item that deleteStandalonePublicationWithInfo stored
	                            // in itemToDelete.
	                            deleteStandalonePublication();
	                        }
	                    });
	            alertDialog = forcedDeleteStandablonePubBuilder.create();
	        break;
	        
			case ALERT_DIALOG_FIRST_STANDALONE_PUB_OPENED:
	            AlertDialog.Builder firstStandablonePubOpenedBuilder = new AlertDialog.Builder(context);
	            firstStandablonePubOpenedBuilder.setTitle(R.string.info)
	                    .setMessage(R.string.alert_dialog_message_standaloneFirstOpened)
	                    .setIcon(R.drawable.standalone)
	                    .setCancelable(false)
	                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                            dismissDialog(ALERT_DIALOG_FIRST_STANDALONE_PUB_OPENED);
	                            
	                            try {
	                                // The flag is written only after the app opened without an
	                                // exception, so a failed first launch shows the info dialog
	                                // again next time.
	                                SystemUtility.openAplication(context, standalonItem.getMarketId());
	                                
	                                SharedPreferences prefs = context
	                                        .getSharedPreferences("Shared_Preferences",
	                                                CoreConstants.SHARED_PREFERENCES_MODE);                 
	                                SharedPreferences.Editor editor = prefs.edit();            
	                                editor.putBoolean(SHARED_PREFS_KEY_STANDALONE_INFO, true);            
	                                editor.commit();
	                            } catch (ActivityNotFoundException e) {                                 
	                                deleteStandalonePublicationWithInfo(standalonItem);
	                            } catch (PackageManager.NameNotFoundException e) {
	                                deleteStandalonePublicationWithInfo(standalonItem);
	                            }
	                        }
	                    });
	            alertDialog = firstStandablonePubOpenedBuilder.create();
	        break; 
	        
			case ALERT_DIALOG_INSTALLING_PUBLICATION:		
				// Shown by the install task's onPreExecute, over the screen snapshot.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(context.getString(R.string.installing));
				progressDialog.setButton(
						DialogInterface.BUTTON_NEUTRAL,
						context.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A cancelled AsyncTask gets onCancelled instead of onPostExecute,
								// so this handler must do the task's cleanup itself: dismiss the
								// splash and release the tap lock.
								if (installPublicationAsyncTask != null)
									installPublicationAsyncTask.cancel(true);
								dismissDialog(ALERT_DIALOG_INSTALLING_PUBLICATION);
								dialogSplash.dismiss();
								onInstallPubLockedClickListener.unlock();
								onInstallPubLockedClickListener = null;
							}
						});
				alertDialog = progressDialog;
			break;
		
			default:
				alertDialog = null;
			break;
		}
		return alertDialog;
	}

	@Override
	protected synchronized void onDownloadsUpdated() {		
		// Refreshes the inherited downloadMapItems, then read as a map from publication id to
		// Download.
		getDownloadListFromService();
		// Each item with a matching download gets it attached. Downloading and enqueuing states
		// are mirrored into the order status (2 and 8), in memory and in the database, so they
		// survive a reload; other download states leave the order status unchanged.
		for (ShelfItem shelfItem : shelfItems) {
			if (downloadMapItems.containsKey(shelfItem.getId()))
				{
					Download download = downloadMapItems.get(shelfItem.getId());
					shelfItem.setDownload(download);
					if (download.getStatus() == Download.DOWNLOADING) {
						shelfItem.setOrderStatus(2); 
						OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), shelfItem.getId(), 2);
					} else if (download.getStatus() == Download.ENQUEUING) {
						shelfItem.setOrderStatus(8); 
						OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), shelfItem.getId(), 8);
					}
				}
		}
		efficientShelfItemsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDownloadFinished(Long downloadId) {		
		// The database is updated even when the id isn't on the shelf now, so the next reload
		// shows the item as downloaded (status 3).
		OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), downloadId, 3);
		ShelfItem shelfItem = shelfItemsMap.get(downloadId);
		if (shelfItem != null) {
			shelfItem.setOrderStatus(3);
			if (shelfItem.getDownload() != null)
				shelfItem.getDownload().setStatus(Download.COMPLETE);
		}
		efficientShelfItemsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDownloadError(Long downloadId) {		
		// Same pattern as onDownloadFinished, with status 7, which getView draws with the restart
		// icon.
		OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), downloadId, 7);
		ShelfItem shelfItem = shelfItemsMap.get(downloadId);
		if (shelfItem != null) {
			shelfItem.setOrderStatus(7);
			if (shelfItem.getDownload() != null) {
				shelfItem.getDownload().setStatus(Download.ERROR);
			}
		}
		efficientShelfItemsAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean showCustomDialog(int id) {
		// Returns true only for the two ids this class handles, so other ids are left to whatever
		// else handles them.
		boolean showed = false;
		
		switch(id) {
			case PROGRESS_DIALOG_INSTALL_PUBLICATION:
				showBasicDialogFragment(null, R.string.installing);
				showed = true;
			break;
			
			case PROGRESS_DIALOG_RESTART_DOWNLOAD_PUBLICATION:
				showBasicDialogFragment(null, R.string.progress_dialog_message_restart_download_publication);
				showed = true;
			break;
			
			default:
			break;
		}
		
		return showed;
	}

	@Override
	public void destroy() {
		// Replaces maps with new empty ones instead of nulling them, so code that runs later still
		// finds usable collections.
		clearUserOrdersInformation();

		if (covers != null) {
			covers.clear();
			covers = new HashMap<Long, Bitmap>();
    	}
		if (visibleCovers != null) {
			visibleCovers.clear();
			visibleCovers = new HashMap<String, ImageView>();
		}
		if (coversDownloaded != null) {
			coversDownloaded.clear();
			coversDownloaded = new LinkedList<Integer>();
		}
		// The placeholder is recycled and nulled; onResume reloads it when it is null.
		if (default_pub != null && !default_pub.isRecycled()) {
			default_pub.recycle();
			default_pub = null;
		}		
		LinearLayout aux = (LinearLayout) findViewById(R.id.featured_table);
		if (aux != null) {
			// Drops the shelf background drawable reference.
			aux.setBackgroundResource(android.R.color.transparent); 
		}
	}
	
	@Override
	public boolean isEraseable() {
		return false;
	}
		
	/**
	 * Used only by the new-version dialog: removes the files of the item at a position, without
	 * touching the database or the list, so the restart download can refill the same slot.
	 */
	private void deleteBookFromLibrary (int position) {
		if (TouchyBooksShelf.this.shelfItems != null
				&& position < TouchyBooksShelf.this.shelfItems.size()) {

			itemToDelete = TouchyBooksShelf.this.shelfItems.get(position);
			
			deletePhysicPublication();
		}
	}
	
	/**
	 * Samples lose their database row; other orders are kept with status 1. Removing the stored
	 * version makes the next install record the new version instead of reporting a mismatch.
	 */
	private void deleteBookFromLibrary () {		
		if (itemToDelete.isSample())
			OrderQuery.delete(touchyBooksDatabase.getMDb(), itemToDelete.getId());
		else
			OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), itemToDelete.getId(), 1);
		
		SharedPreferences prefs = context
				.getSharedPreferences(
						"Publication_Version_Preferences",
						CoreConstants.SHARED_PREFERENCES_MODE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(itemToDelete.getId().toString());
		edit.commit();
		
		// Removal from the grid list; the id map keeps the entry until the next reload.
		if (TouchyBooksShelf.this.shelfItems != null && TouchyBooksShelf.this.shelfItems.size() > 0)
			TouchyBooksShelf.this.shelfItems.remove(itemToDelete);
		
		deletePhysicPublication();
		
		if (itemToDelete.isSample()) 
			TBCAnalyticsManager.sharedTBCAnalyticsManager().reportTouchyBookDemoRemoved(itemToDelete.getName(), itemToDelete.getId());				
		else 
			TBCAnalyticsManager.sharedTBCAnalyticsManager().reportTouchyBookRemoved(itemToDelete.getName(), itemToDelete.getId());
		
		// Cleared only after the analytics call, which still needs the item's name and id.
		itemToDelete = null;
		
		efficientShelfItemsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes both the downloaded zip and the directory it was unpacked into; a file or directory
	 * that doesn't exist is skipped.
	 */
	private void deletePhysicPublication() {
		File mExistingFile = new File(TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH
				+ itemToDelete.getId() + ".zip");

		if (mExistingFile.exists()) {
			mExistingFile.delete();
		}

		File unzipDir = new File(TouchyBooksCore.SDCARD_ROOT_PATH
				+ ".TouchyBooks/" + TouchyBooksCore.UNZIP_PUBLICATION_PATH
				+ itemToDelete.getId());

		if (unzipDir.exists()) {
			FilesManagement.removeFileDirectoryRecursively(unzipDir);
		}		
	}
	
	private void loadUserOrdersInformation() {
		// The list and map are replaced, not emptied, and are always rebuilt from the same cursor
		// rows, so both hold the same items.
		shelfItems = new LinkedList<ShelfItem>();
		shelfItemsMap = new HashMap<Long, ShelfItem>();
		
		Cursor shelfItemsCursor = OrderQuery.fetchAllDownloadedDownloadingAndEnqueuing(touchyBooksDatabase.getMDb());		
		
		int orderIdColumnId = shelfItemsCursor.getColumnIndexOrThrow("_id");
		int orderIdColumnVersion = shelfItemsCursor.getColumnIndexOrThrow("version");
		int orderIdName = shelfItemsCursor.getColumnIndexOrThrow("name");
		int coverColumnId = shelfItemsCursor.getColumnIndexOrThrow("cover");
		int statusColumnId = shelfItemsCursor.getColumnIndexOrThrow("status");
		int downloadDateColumnId = shelfItemsCursor.getColumnIndexOrThrow("downloadedDate");
		int orderTypeColumnId = shelfItemsCursor.getColumnIndexOrThrow("orderType");		
		shelfItemsCursor.getColumnIndexOrThrow("userRating");
		int marketIdColumnId = shelfItemsCursor.getColumnIndexOrThrow("marketId");

		while (!shelfItemsCursor.isAfterLast()) {
			// orderType 1 and 3 become the item's two boolean flags, the same tests isSample and
			// isStandalone answer elsewhere in this class; cover bitmap and download start as
			// null.
			ShelfItem shelfItem = new ShelfItem(
						shelfItemsCursor.getLong(orderIdColumnId), 
						shelfItemsCursor.getString(orderIdColumnVersion),
						shelfItemsCursor.getString(orderIdName),
						shelfItemsCursor.getString(coverColumnId), 
						null, 
						shelfItemsCursor.getInt(statusColumnId), 
						new Date(shelfItemsCursor.getLong(downloadDateColumnId)),
						shelfItemsCursor.getInt(orderTypeColumnId) == 1,
						null,
						shelfItemsCursor.getInt(orderTypeColumnId) == 3,
						shelfItemsCursor.getString(marketIdColumnId));											
			shelfItems.add(shelfItem);
			shelfItemsMap.put(shelfItem.getId(), shelfItem);			
			shelfItemsCursor.moveToNext();
		}	
		shelfItemsCursor.close();
		
		// pubs_downloaded holds a comma-separated list of finished download ids kept in encrypted
		// preferences. Ids now on the shelf are marked finished (status 3); the rest are written
		// back for a later load.
		CryptoSharedPreferences cryptoSharedPreferences = new CryptoSharedPreferences(this, "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
		
		String pubsDownloaded = cryptoSharedPreferences.getString("pubs_downloaded", "");
		
		if (pubsDownloaded != null && !pubsDownloaded.equals("")) {				
			// Example: "12,99" with 12 on the shelf sets 12 to status 3 and writes back ",99". On
			// the next load, the leading empty entry fails new Long and the catch skips it.
			String[] pubsDownloadList = pubsDownloaded.split(",");
			
			if (pubsDownloadList != null && pubsDownloadList.length > 0) {
				Long pubDownloadId;
				StringBuffer newPubsDownloaded = new StringBuffer();
				
				for (String pubDownloadIdAux : pubsDownloadList)					
					try {
						pubDownloadId = new Long(pubDownloadIdAux);
						
						if (shelfItemsMap.containsKey(pubDownloadId)) {
							OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), pubDownloadId, 3);
							ShelfItem shelfItemAux = shelfItemsMap.get(pubDownloadId);
							if (shelfItemAux != null) {
								shelfItemAux.setOrderStatus(3);
								if (shelfItemAux.getDownload() != null)
									shelfItemAux.getDownload().setStatus(Download.COMPLETE);
							}							
						} else {
							newPubsDownloaded.append(",");
							newPubsDownloaded.append(pubDownloadId);
						}
					} catch (Exception e) {}
				cryptoSharedPreferences.runEditor();
				cryptoSharedPreferences.putString("pubs_downloaded", newPubsDownloaded.toString());				
				cryptoSharedPreferences.commit();
			}
		}
	}
	
	private void clearUserOrdersInformation() {		
		// Replaces both collections with new empty ones; until the next load the adapter sees no
		// items and draws only padding slots.
		shelfItems = new LinkedList<ShelfItem>();
		shelfItemsMap = new HashMap<Long, ShelfItem>();
		
		if (shelfItems != null) {
			if (!shelfItems.isEmpty()) {
				for (ShelfItem shelfItem : shelfItems)
					shelfItem.getCover().recycle();
			}
			shelfItems.clear();
		}
		
		if (shelfItemsMap != null)
			shelfItemsMap.clear();
	}

	private void calculateNumColumns() {
		calculateDisplayWidth();
		// Rescale items based on screen size.
		Resources res = getResources();
		// Whole columns that fit, e.g. a 720 px display and a 160 px item width give 4.5,
		// truncated to 4.
		this.numColumns = new Float(displayWidth
				/ res.getDimension(R.dimen.grid_item_width)).intValue();
	}

	private void calculateDisplayWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
	}

	/**
	 * Three paths: a cached bitmap is shown at once; a readable local file is decoded, shown and
	 * cached; otherwise DownloadCoverService is asked for the file and the receivers finish the
	 * job.
	 */
	private void downloadCover(Long pubId, String coverUrl, ImageView coverView) {
		File localFile;

		// A null value stored for the id counts as a miss here but still blocks a new request
		// below.
		if (covers.containsKey(pubId) && covers.get(pubId) != null)
			coverView.setImageBitmap(covers.get(pubId));
		else {
			if (storeHandleExternalStorageState.ismExternalStorageAvailable())
				localFile = FilesManagement
						.readFileFromExternalStorage(
								"/.TouchyBooks/covers/mini",
								pubId + ".120x150.png");
			else
				localFile = FilesManagement
						.readFileFromCacheDir(
								(Activity) context,
								"/.TouchyBooks/covers/mini",
								pubId + ".120x150.png");

			if (localFile != null) {
				Bitmap cover = FilesManagement.LoadAndShrinkBitmap(context,
						localFile.getAbsolutePath(), coverWidth, coverHeight);
				// A file that can't be decoded is deleted, so the next call finds no file and
				// requests it again.
				if (cover != null) {
					coverView.setImageBitmap(cover);
					covers.put(pubId, cover);
				} else
					localFile.delete();
			} else {
				// coversDownloaded holds the ids as Integer values
				if (!covers.containsKey(pubId)
						|| coversDownloaded.contains(Integer.valueOf(pubId.intValue()))) {
					coversDownloaded.remove(Integer.valueOf(pubId.intValue()));

					Intent intent = new Intent(context,
							DownloadCoverService.class);
					intent.putExtra(
							"Cover_Downloaded",
							SHELF_COVER_DOWNLOADED);
					intent.putExtra(
							"Cover_Not_Downloaded",
							SHELF_COVER_NOT_DOWNLOADED);
					intent.putExtra(
							"coverUrl",
							coverUrl);
					intent.putExtra(
							"coverId",
							pubId.longValue());
					intent.putExtra(
							"coverName",
							pubId.toString());
					intent.putExtra(
							"coverPath",
							"/.TouchyBooks/covers/mini");
					intent.putExtra(
							"coverExtension",
							".120x150.png");
					context.startService(intent);

					// Marks the request as pending so that repeated getView calls don't start
					// duplicate downloads.
					covers.put(pubId, null);
				}
			}
		}
	}
	
	private class NewCoverDownloadedReceiver extends BroadcastReceiver {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			// coverId and coverName are the values downloadCover put in the request; coverLocation
			// is read from the reply, and 0 selects external storage if it is available now.
			Long coverId = intent.getExtras().getLong("coverId");
			String coverName = intent.getExtras().getString("coverName");
			int coverLocation = intent.getExtras().getInt("coverLocation");
			String path = intent.getExtras().getString("coverPath");
			String extension = intent.getExtras().getString("coverExtension");

			// Recorded before decoding, so a cover that arrives unreadable can still be requested
			// again by downloadCover.
			coversDownloaded.add(coverId.intValue());

			File file;

			if (coverLocation == 0
					&& storeHandleExternalStorageState
							.ismExternalStorageAvailable())
				file = FilesManagement.readFileFromExternalStorage(path,
						coverName + extension);
			else
				file = FilesManagement.readFileFromCacheDir((Activity) context,
						path, coverName + extension);

			if (file != null) {

				Bitmap cover = FilesManagement.LoadAndShrinkBitmap(context,
						file.getAbsolutePath(), coverWidth, coverHeight);
				if (cover != null) {
					covers.put(coverId, cover);
					
					// The view recorded for this id in getView is painted directly, so no full
					// grid refresh is needed.
					ImageView coverView = visibleCovers.get(coverName);
					if (coverView != null) {
						coverView.setImageBitmap(cover);
						coverView.invalidate();
					}
				}
			}
			LogUtility.i(TAG, LOG_PREFIX,
					"Descargada cartula -> "
							+ intent.getExtras().getLong("coverId"));
		}
	};

	/**
	 * Removing the null marker lets the next getView for this id send a new request.
	 */
	private class CoverNotDownloadedReceiver extends BroadcastReceiver {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			// covers is keyed by Long ids
			covers.remove(Long.valueOf(intent.getExtras().getLong("coverId")));
			LogUtility.i(TAG, LOG_PREFIX,
					"Cartula no descargada bien -> "
							+ intent.getExtras().getLong("coverId"));
		}
	};

	public class EfficientShelfItemsAdapter extends BaseAdapter {

		private Context context;
		
		
		private int gridItemShadowMarginLeft;
		
		private int gridItemShadowMarginRight;
		
		public EfficientShelfItemsAdapter(Context context) {
			this.context = context;
			gridItemShadowMarginLeft = new Float(context.getResources().getDimension(R.dimen.grid_item_shadow_margin_left)).intValue();
			gridItemShadowMarginRight = new Float(context.getResources().getDimension(R.dimen.grid_item_shadow_margin_right)).intValue();
		}

		@Override
		public int getCount() {
			int count;			
			// Rounds the slot count up to whole rows and reserves at least maxItemEmptyShelf
			// slots. With 4 columns and a minimum of 12: 14 items give 14 + 2 = 16; 5 items give
			// 12, then 12 + (4 - 0) = 16; an exact multiple such as 8 or 0 is returned as it is.
			if (shelfItems.size() % numColumns == 0)
				count = shelfItems.size();
			else {
				if (shelfItems.size() >= maxItemEmptyShelf)
					count = shelfItems.size() + (numColumns - (shelfItems.size() % numColumns));
				else {
					count = shelfItems.size() + (maxItemEmptyShelf - shelfItems.size());
					count = count + (numColumns - (count % numColumns)); 
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Items are addressed by position in shelfItems, so the position itself serves as item
			// and id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtility.i(TAG, LOG_PREFIX, "Solicitada la posicion: " + position);
			GridItemHolder gridItemHolder;
			
			// View holder pattern: child views are looked up once per inflated cell and kept in
			// its tag for recycled calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shelf_grid_item, null);				
				gridItemHolder = new GridItemHolder();				
				gridItemHolder.cover = (ImageView) convertView.findViewById(R.id.grid_cover);				
				gridItemHolder.standalone = (ImageView) convertView.findViewById(R.id.standalone);
				gridItemHolder.del = (ImageView) convertView.findViewById(R.id.delete_book_shelf);
				gridItemHolder.sampleTag = (ImageView) convertView.findViewById(R.id.grid_sample_tag);
				gridItemHolder.coverShadow = (LinearLayout) convertView.findViewById(R.id.grid_cover_shadow);
				gridItemHolder.downloadProgressBar = (DownloadProgessBar) convertView.findViewById(R.id.grid_item_progress_bars);
				gridItemHolder.gridRestart = (ImageView) convertView.findViewById(R.id.grid_restart);
				gridItemHolder.enqueuing = (ProgressBar) convertView.findViewById(R.id.enqueuing);
				
				//GridHolder grid corners images
				gridItemHolder.gridTableLeftConer = (LinearLayout) convertView.findViewById(R.id.grid_table_left_corner_container);
				gridItemHolder.gridTableRightConer = (LinearLayout) convertView.findViewById(R.id.grid_table_right_corner_container);
				gridItemHolder.gridTableShadow = (LinearLayout) convertView.findViewById(R.id.grid_table_shadow_container);				
								
				convertView.setTag(gridItemHolder);				
			} else {
				gridItemHolder = (GridItemHolder) convertView.getTag();
			}			
			
			// Before layout the grid reports width 0, and the earlier value is kept; afterwards
			// the real width sets the column count shared with getCount.
			if (parent.getWidth() != 0) {
				float dimItem = context.getResources().getDimension(R.dimen.grid_item_width);						
				numColumns = new Float(parent.getWidth() / dimItem).intValue();			
			}
			
			//Check if we render left or right corner image
			int relPos = position % numColumns;
			
			// Only the first and last columns draw shelf corners and shift the shadow margin. With
			// 4 columns, position 7 gives 7 % 4 = 3, the last column, so the right corner shows.
			if (relPos == 0) {
				gridItemHolder.gridTableLeftConer.setVisibility(View.VISIBLE);
				gridItemHolder.gridTableRightConer.setVisibility(View.GONE);
				((ViewGroup.MarginLayoutParams)gridItemHolder.gridTableShadow.getLayoutParams()).setMargins(gridItemShadowMarginLeft, 0, 0, 0);
			}
			else if (relPos == numColumns - 1) {				
				gridItemHolder.gridTableLeftConer.setVisibility(View.GONE);
				gridItemHolder.gridTableRightConer.setVisibility(View.VISIBLE);
				((ViewGroup.MarginLayoutParams)gridItemHolder.gridTableShadow.getLayoutParams()).setMargins(0, 0, gridItemShadowMarginRight, 0);
			}
			else {
				gridItemHolder.gridTableLeftConer.setVisibility(View.GONE);
				gridItemHolder.gridTableRightConer.setVisibility(View.GONE);
				((ViewGroup.MarginLayoutParams)gridItemHolder.gridTableShadow.getLayoutParams()).setMargins(0, 0, 0, 0);
			}
			
			// Positions past the last real item are padding slots.
			if (position <= shelfItems.size() - 1) {
				gridItemHolder.cover.setVisibility(View.VISIBLE);
				// Recycled cells may still show another item's cover, so the placeholder is set
				// first; downloadCover below replaces it when a cover is available.
				gridItemHolder.cover.setImageBitmap(default_pub);					
				
				final ShelfItem shelfItem = TouchyBooksShelf.this.shelfItems.get(position);
				
				// Publicación standalone
				if (shelfItem.isStandalone())
				{
					// Se muestra el icono que indica que es una aplicación standalone
					gridItemHolder.standalone.setVisibility(View.VISIBLE);
				}
				else
				{
					// No se muestra el icono que indica que es una aplicación standalone
					gridItemHolder.standalone.setVisibility(View.INVISIBLE);
				}
				
				// Making the whole cell clickable keeps its taps from reaching the grid's item
				// listener, so in edit mode a downloaded item can be deleted but not opened.
				if ( shelfEditable && isDownloaded(shelfItem) )
				{ 
	                convertView.setClickable(true);
					
					gridItemHolder.del.setVisibility(View.VISIBLE);
					gridItemHolder.del.setOnClickListener(new OnLockedClickListener() {

						@Override
						public void doClick() {
							// The dialog reads itemToDelete on OK, so it is set before the dialog
							// is shown.
							itemToDelete = shelfItem;
							showDialog(ALERT_DIALOG_DELETE_BOOK);
							unlock();
						}
					});
				}
				else
				{
	                convertView.setClickable(false);
					gridItemHolder.del.setVisibility(View.INVISIBLE);
				}
				
				LogUtility.i(TAG, LOG_PREFIX, "Solicitada la publicación " + shelfItem.getId() + " que ocupa la posición " + position);
				
				if (shelfItem.isSample())
					gridItemHolder.sampleTag.setVisibility(View.VISIBLE);
				else
					gridItemHolder.sampleTag.setVisibility(View.INVISIBLE);
					
				if (shelfItem.getDownload() != null) {
					LogUtility.i(TAG, LOG_PREFIX, "La publicación " + shelfItem.getId() + " tiene asociado un elemento de descarga");					
					// Download status 0 and 1 show progress over a shaded cover, 2 and 3 a plain
					// cover, 4 the restart icon, 5 the enqueuing spinner; other values leave the
					// recycled cell's overlays as they were.
					switch(shelfItem.getDownload().getStatus()) {
						case 0:
						case 1:
							gridItemHolder.downloadProgressBar.setDownload(shelfItem.getDownload());
							gridItemHolder.downloadProgressBar.setProgress(shelfItem.getDownload().getProgress().intValue());
							gridItemHolder.coverShadow.setVisibility(View.VISIBLE);
							gridItemHolder.downloadProgressBar.setVisibility(View.VISIBLE);
							gridItemHolder.gridRestart.setVisibility(View.GONE);							
							gridItemHolder.enqueuing.setVisibility(View.VISIBLE);							
						break;
							
						case 2:
						case 3:
							gridItemHolder.coverShadow.setVisibility(View.GONE);
							gridItemHolder.downloadProgressBar.setVisibility(View.GONE);
							gridItemHolder.gridRestart.setVisibility(View.GONE);							
							gridItemHolder.enqueuing.setVisibility(View.GONE);							
						break;
						
						case 4:
							gridItemHolder.coverShadow.setVisibility(View.VISIBLE);
							gridItemHolder.downloadProgressBar.setVisibility(View.GONE);
							gridItemHolder.gridRestart.setVisibility(View.VISIBLE);
							gridItemHolder.enqueuing.setVisibility(View.GONE);							
						break;
						
						case 5:
							gridItemHolder.coverShadow.setVisibility(View.VISIBLE);
							gridItemHolder.downloadProgressBar.setVisibility(View.GONE);
							gridItemHolder.gridRestart.setVisibility(View.GONE);
							gridItemHolder.enqueuing.setVisibility(View.VISIBLE);							
						break;
	
						default:
						break;
					}					
				} else {				
					// Order status 2 and 8 show the spinner, 3 to 6 a plain cover, 7 the restart
					// icon; unknown values also fall back to a plain cover.
					switch(shelfItem.getOrderStatus()) {
						case 2:
							gridItemHolder.coverShadow.setVisibility(View.VISIBLE);
							gridItemHolder.downloadProgressBar.setVisibility(View.GONE);
							gridItemHolder.gridRestart.setVisibility(View.GONE);
							gridItemHolder.enqueuing.setVisibility(View.VISIBLE);								
							break;
							
						case 3:
						case 4:
						case 5:
						case 6:
							gridItemHolder.coverShadow.setVisibility(View.GONE);
							gridItemHolder.downloadProgressBar.setVisibility(View.GONE);
							gridItemHolder.gridRestart.setVisibility(View.GONE);
							gridItemHolder.enqueuing.setVisibility(View.GONE);
							break;
							
						case 7:
							gridItemHolder.coverShadow.setVisibility(View.VISIBLE);
							gridItemHolder.downloadProgressBar.setVisibility(View.GONE);
							gridItemHolder.gridRestart.setVisibility(View.VISIBLE);
							gridItemHolder.enqueuing.setVisibility(View.GONE);							
							break;
							
						case 8:
							gridItemHolder.coverShadow.setVisibility(View.VISIBLE);
							gridItemHolder.downloadProgressBar.setVisibility(View.GONE);
							gridItemHolder.gridRestart.setVisibility(View.GONE);
							gridItemHolder.enqueuing.setVisibility(View.VISIBLE);							
							break;	
							
						default:
							gridItemHolder.coverShadow.setVisibility(View.GONE);
							gridItemHolder.downloadProgressBar.setVisibility(View.GONE);
							gridItemHolder.gridRestart.setVisibility(View.GONE);
							gridItemHolder.enqueuing.setVisibility(View.GONE);
							break;
					}
				}
			
				// Registered before downloadCover so a cover broadcast arriving later finds this
				// view.
				visibleCovers.put(shelfItem.getId().toString(), gridItemHolder.cover);
				downloadCover(shelfItem.getId(), shelfItem.getCoverPath(),
						gridItemHolder.cover);
			}
			else {
				// Padding slots hide every overlay so a recycled cell shows only the shelf
				// graphics.
				gridItemHolder.coverShadow.setVisibility(View.GONE);
				gridItemHolder.cover.setVisibility(View.INVISIBLE);
                gridItemHolder.standalone.setVisibility(View.INVISIBLE);
				gridItemHolder.del.setVisibility(View.INVISIBLE);
				gridItemHolder.sampleTag.setVisibility(View.INVISIBLE);
				gridItemHolder.downloadProgressBar.setVisibility(View.GONE);
				gridItemHolder.gridRestart.setVisibility(View.GONE);
				gridItemHolder.enqueuing.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Comprueba si una publicacion ya ha sido desgargada 
		 * @param shelfItem
		 * @return 
		 */
		private boolean isDownloaded(ShelfItem shelfItem) {
			// Anything not enqueuing or downloading counts as downloaded, including unknown
			// states; with no download, order status 8 and 2 play those roles.
			boolean result = true;
			
			if (shelfItem.getDownload() != null)
				result = shelfItem.getDownload().getStatus() != Download.ENQUEUING &&
						 shelfItem.getDownload().getStatus() != Download.DOWNLOADING;
			else 
				result = shelfItem.getOrderStatus().intValue() != 8 && 
						 shelfItem.getOrderStatus().intValue() != 2;
				
			return result;
		}
		
		/**
		 * Child views of one cell, stored as the cell's tag.
		 */
		public class GridItemHolder {
			ImageView cover;
			ImageView standalone;
			ImageView del;
			LinearLayout gridTableLeftConer, gridTableRightConer, gridTableShadow;
			LinearLayout coverShadow;
			ImageView sampleTag;
			DownloadProgessBar downloadProgressBar;	
			ImageView gridRestart;
			ProgressBar enqueuing;
		}		
	}
	
	private class InstallPublicationAsyncTask extends AsyncTask<Integer, Void, Integer> {

		private ShelfItem shelfItem;

		private int position;
		
		private int orderType;
		
		/**
		 * Stores the listener in the outer field rather than in the task, so the progress dialog's
		 * cancel button can also release the lock.
		 */
		public InstallPublicationAsyncTask(IOnLockedClickListener onLockedClickListener) {			
			TouchyBooksShelf.this.onInstallPubLockedClickListener = onLockedClickListener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The snapshot goes up before the progress dialog so the progress dialog is shown on
			// top of it.
			screenCaptureDialog();
			showDialog(ALERT_DIALOG_INSTALLING_PUBLICATION);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The result is null when the position isn't a real item; 0 means ready to open; any
			// other value is a dialog id describing the failure.
			position = params[0];
			Integer resultCode = null;
						
			if (TouchyBooksShelf.this.shelfItems != null && !TouchyBooksShelf.this.shelfItems.isEmpty() && position < TouchyBooksShelf.this.shelfItems.size()) {
				shelfItem = TouchyBooksShelf.this.shelfItems.get(position);				
				if (shelfItem != null) {
					try {
						// Checked first: a version mismatch returns before the checksum, and
						// onPostExecute shows the new-version dialog.
						if (!isTheSamePub())
							return ALERT_DIALOG_NEW_VERSION;
						
						isTheFileOk();
						
						if(!isAlreadyUncompress()) {
							if (unzip())
								LogUtility.i(TAG, LOG_PREFIX, "Decomprimido");						
						} else						
							LogUtility.i(TAG, LOG_PREFIX, "El archivo ya estaba descomprimido");
						
						resultCode = 0;
					} catch (ZipCorruptedException e) {
						resultCode = ALERT_DIALOG_ZIP_CORRUPTED;
					} catch (IntegrityException e) {
						resultCode = ALERT_DIALOG_INTEGRITY;
					} catch (NotEnoughMemorySpaceException e) {
						resultCode = ALERT_DIALOG_FREE_SPACE;
					} catch (Exception e) {
						resultCode = ALERT_DIALOG_ZIP_CORRUPTED;
					}
				}
			}
		
			return resultCode;
		}
		
		/**
		 * The unzipped flag is set false before extracting, and set true only in onPostExecute
		 * after success, so an interrupted extraction is not taken as finished.
		 */
		private boolean unzip() {
			SharedPreferences prefsUnzipped = context
					.getSharedPreferences(
							"Publication_Unzipped_Preferences",
							CoreConstants.SHARED_PREFERENCES_MODE);
			
			SharedPreferences.Editor edit = prefsUnzipped.edit();
			edit.putBoolean(shelfItem.getId().toString(), false);
			edit.commit();
			
			UnZip.descomprimir(shelfItem.getId() + ".zip",
					TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH,
					TouchyBooksCore.SDCARD_ROOT_PATH + ".TouchyBooks/"
							+ TouchyBooksCore.UNZIP_PUBLICATION_PATH
							+ shelfItem.getId());
			
			File extractedDir = new File(TouchyBooksCore.SDCARD_ROOT_PATH
					+ ".TouchyBooks/" + TouchyBooksCore.UNZIP_PUBLICATION_PATH
					+ shelfItem.getId());
			// The directory's modification time is stored so isAlreadyUncompress can later check
			// that the directory has not changed since.
			OrderQuery.updateInstalledDate(
					touchyBooksDatabase.getMDb(),
					shelfItem.getId(), extractedDir.lastModified());
			
			return true;
		}
		
		// Returns false when the stored version differs from the publication's version
		private boolean isTheSamePub() {			
			// The first install records the trimmed version and passes. Later, a stored value that
			// differs from the item's version, e.g. stored 1.0 and item 1.1, records the position
			// and returns false. An item with no version passes.
			SharedPreferences prefsVersion = context.getSharedPreferences(
					"Publication_Version_Preferences",
					CoreConstants.SHARED_PREFERENCES_MODE);
			
			String version = shelfItem.getVersion();
			String currentVersion = prefsVersion.getString(shelfItem.getId().toString(), "");
			
			if (version != null) {
				if (currentVersion.equals(""))
				{
					if (shelfItem.getId() != null && shelfItem.getVersion() != null) {
						SharedPreferences.Editor editor = prefsVersion.edit();
						editor.putString(shelfItem.getId().toString(), shelfItem.getVersion().trim()); 
						editor.commit();
					}
				} else {
					if (!currentVersion.equals(version)) {
						itemPositionToRestart = position;
						return false;
					}
				}		
			}
			return true;
		}
		
		
		/**
		 * Two checks: the zip's computed checksum must equal the stored checksum decrypted with a
		 * key built from a constant and this device's id, and an md5 over id, orderType, the
		 * constant and the device id must equal the stored secure code.
		 */
		private void isTheFileOk() throws Exception {					
			Cursor secureInfoCursor = OrderQuery.fetchSecureInformation(touchyBooksDatabase.getMDb(), shelfItem.getId());
			try {
			
			int md5ColumnId = secureInfoCursor.getColumnIndex("md5");
			
			// MD5 calculado con la publicación.
			String md5 = Security.createChecksum( TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH + File.separator + shelfItem.getId() + ".zip");
			String md5Decode = CryptoPower.decrypt("ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER" + SystemUtility.getDeviceId((Activity) context),
					secureInfoCursor.getString(md5ColumnId));

			int secureCodeColumnId = secureInfoCursor.getColumnIndexOrThrow("secureCode");

			String secureInfoCodeDb = secureInfoCursor.getString(secureCodeColumnId);
			
			int orderTypeColumnId = secureInfoCursor.getColumnIndexOrThrow("orderType");
			// Kept in the task: onPostExecute sends it as the is_demo extra.
			orderType = secureInfoCursor.getInt(orderTypeColumnId);
			String secureCode = Security.md5(shelfItems.get(
					position).getId().toString()
					+ orderType
					+ "ORDER_ID_ENCRYPTING_PASS_PLACEHOLDER"
					+ SystemUtility.getDeviceId((Activity) context));


			if (!md5.equals(md5Decode))
				throw new ZipCorruptedException();
			if (secureInfoCodeDb == null || !secureInfoCodeDb.equals(secureCode)) 
				throw new IntegrityException();
			} finally {
				secureInfoCursor.close();
			}
		}
		
		private boolean isAlreadyUncompress() throws NotEnoughMemorySpaceException, ZipCorruptedException	{
			boolean isAlreadyUncompress = true;			
			
			Long lastModifiedDate = OrderQuery.fetchInstalledDate(touchyBooksDatabase.getMDb(), shelfItem.getId());
			File unzipDir = new File(TouchyBooksCore.SDCARD_ROOT_PATH
					+ ".TouchyBooks/" + TouchyBooksCore.UNZIP_PUBLICATION_PATH
					+ shelfItem.getId());
			
			SharedPreferences prefsUnzipped = context
					.getSharedPreferences(
							"Publication_Unzipped_Preferences",
							CoreConstants.SHARED_PREFERENCES_MODE);
			
			// Counts as unpacked only if the flag is true, the directory exists, and the stored
			// installed date is non-zero and equal to the directory's modification time; any
			// failure means unzipping again.
			if(!(prefsUnzipped.getBoolean(shelfItem.getId().toString(), false) && unzipDir.exists() && lastModifiedDate != null && lastModifiedDate.longValue() != 0 && lastModifiedDate.longValue() == unzipDir.lastModified())) {
				isAlreadyUncompress = false;
				
				File zipFile = new File(TouchyBooksCore.DOWNLOAD_PUBLICATION_PATH
						+ File.separator + shelfItem.getId() + ".zip");
				
				if(zipFile.exists()) {
					// Requires free external space above the zip length times 1.15, as returned by
					// getSizeIn with unit 3; e.g. a 100000-byte zip needs more than 115000.
					if(MemoryStatus.getSizeIn(MemoryStatus.getAvailableExternalMemorySize(), 3) < (new Double(zipFile.length() * 1.15).longValue())) {
						throw new NotEnoughMemorySpaceException();
					}
				} else {					
					// A missing zip marks the order as failed (status 7) in the database and in
					// memory, so after the refresh the grid shows the restart icon for this item.
					OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), shelfItem.getId(), 7); 
					shelfItem.setOrderStatus(7);
					if (shelfItem.getDownload() != null)
						shelfItem.getDownload().setStatus(Download.ERROR);
					throw new ZipCorruptedException();
				}
			}		
			
			return isAlreadyUncompress;
		}
		
		/**
		 * Locks rotation (onResume unlocks it) and covers the screen with a non-cancelable dialog
		 * showing a bitmap of the tab host's current drawing, stretched to fill the screen, so the
		 * shelf looks unchanged while the task runs.
		 */
		private void screenCaptureDialog()	{			
			Orientation.lockScreenRotation((Activity) context);
			ImageView imageViewSplash = new ImageView(context);			
			dialogSplash = new Dialog(context,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialogSplash.setCancelable(false);
			dialogSplash.setContentView(imageViewSplash);
			dialogSplash.show();

			imageViewSplash.setId(75);
			imageViewSplash.setLayoutParams(new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			
			TouchyBooksCache.tabHost.destroyDrawingCache();
			TouchyBooksCache.tabHost.setDrawingCacheEnabled(true);
			imageViewSplash.setImageBitmap(TouchyBooksCache.tabHost.getDrawingCache());
			
			imageViewSplash.setScaleType(ImageView.ScaleType.FIT_XY);
		}
			
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			LogUtility.d(TAG, LOG_PREFIX, "Entrando en el onPostExecute del install");
			
			// dismissDialog throws for an id not shown through showDialog; any exception is
			// swallowed so the result is still handled.
			try {
				dismissDialog(ALERT_DIALOG_INSTALLING_PUBLICATION);
			} catch (Exception e) {}
			
			if (result != null)
				switch (result) {
					case ALERT_DIALOG_ZIP_CORRUPTED:
						dialogSplash.dismiss();
						showAsyncDialog(result);						
					break;
				
					case ALERT_DIALOG_INTEGRITY:
						dialogSplash.dismiss();
						showAsyncDialog(result);						
					break;
					
					case ALERT_DIALOG_FREE_SPACE:
						dialogSplash.dismiss();
						showAsyncDialog(result);
					break;
					
					case ALERT_DIALOG_NEW_VERSION:
						dialogSplash.dismiss();
						showAsyncDialog(result);
					break;
					
					// Success path: marks the publication as unpacked, keeps the shelf list across
					// the coming onPause, and starts the reader on the parent activity with the
					// unpacked path and demo flag.
					default:
					// Save as already uncompress
						SharedPreferences prefsUnzipped = context
								.getSharedPreferences(
										"Publication_Unzipped_Preferences",
										CoreConstants.SHARED_PREFERENCES_MODE);
	
						SharedPreferences.Editor edit = prefsUnzipped.edit();
						edit.putBoolean(shelfItem.getId().toString(), true);
						edit.commit();
						
						cleanOnResume = false;
						
						Intent intent = new Intent(context,
								TouchyBooksLauncher.class);
						intent.putExtra("publicationId",
								shelfItem.getId());
						intent.putExtra("publicationName",
								shelfItem.getName());
						intent.putExtra("isInAsset",
								false);
						intent.putExtra(
								"externalStoragePath",
								TouchyBooksCore.UNZIP_PUBLICATION_PATH
										+ shelfItem.getId() + File.separator);
						intent.putExtra("is_demo", orderType == 1);						
						((Activity) context).startActivityForResult(intent, 0);
						dialogSplash.dismiss();
					break;
				}
			else
				dialogSplash.dismiss();						
				
			// Runs for every result: a cancelled task never reaches here, and only cancel nulls
			// the field.
			onInstallPubLockedClickListener.unlock();
			
			efficientShelfItemsAdapter.notifyDataSetChanged();
		}			
	}
	
	private class RestartDownloadPublicationAsyncTask extends AsyncTask<Integer, Void, Integer> {
		
		/**
		 * Result codes: OK for success, 1 for lack of disk space (shown as a toast), 0 for any
		 * other failure, which shows nothing.
		 */
		private static final int OK = -1;
		
		private int position;
		
		private IOnLockedClickListener onLockedClickListener;
		
		public RestartDownloadPublicationAsyncTask(IOnLockedClickListener onLockedClickListener) {
			this.onLockedClickListener = onLockedClickListener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			showCustomDialog(PROGRESS_DIALOG_RESTART_DOWNLOAD_PUBLICATION);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			position = params[0];
			Integer resultCode;
						
			if (TouchyBooksShelf.this.shelfItems != null && !TouchyBooksShelf.this.shelfItems.isEmpty() 
					&& position < TouchyBooksShelf.this.shelfItems.size()) {				
				
				// Login data for the orders service comes from encrypted preferences; unparsable
				// JSON ends the task with result 0 before anything is changed.
				CryptoSharedPreferences cryptoSharedPreferences = new CryptoSharedPreferences(context, "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
				Login login;
				try {
					JSONObject userDeviceId = Utilities
							.getRootElement(cryptoSharedPreferences
									.getString(
											"user_device_id",
											""));
					JSONObject user = Utilities
							.getRootElement(cryptoSharedPreferences.getString(
									"user", ""));
					login = new Login(userDeviceId, user);
				} catch (JSONException e1) {
					return 0;
				}
				
				ShelfItem shelfItem = TouchyBooksShelf.this.shelfItems.get(position);
				int itemStatus = shelfItem.getOrderStatus();
				// Previous download status kept for revertChanges; 4 is used when the item has no
				// download.
				int downloadStatus = 4;
				try {				
					// The download URL is fetched first; only after that is the item marked
					// enqueuing (order status 8) and handed to the download service.
					String downloadUrl = new OrdersService(context).download(login, shelfItem.getId(), CoreConstants.getUserDeviceType()).toString();
		            shelfItem.setOrderStatus(8);
		            if (shelfItem.getDownload() != null) {
		            	downloadStatus = shelfItem.getDownload().getStatus();
		            	shelfItem.getDownload().setStatus(Download.ENQUEUING);
		            }
					DownloadManager.bindToDownloadService(context, shelfItem.getId(), shelfItem.getVersion(), downloadUrl, shelfItem.getName(), touchyBooksDatabase);
					resultCode = OK;
				} catch (OrdersException | NoInternetConnectionException e) {
					resultCode = 0;  
			    } catch (DownloadServiceBindingException e) {
			    	revertChanges(shelfItem, itemStatus, downloadStatus);
			    	resultCode = 0;
			    } catch (DownloadUrlException e) {
			    	revertChanges(shelfItem, itemStatus, downloadStatus);
			    	resultCode = 0;
			    } catch (NotEnoughMemorySpaceException e) {
			    	revertChanges(shelfItem, itemStatus, downloadStatus);			    	
			    	resultCode = 1;
			    }
			} else
				resultCode = 0;
			return resultCode;
		}		
		
		/**
		 * Restores the order status in memory and in the database, and the download status unless
		 * it is -1 or the item has no download.
		 */
		private void revertChanges(ShelfItem shelfItem, int itemStatus, int downloadStatus) {
			shelfItem.setOrderStatus(itemStatus);
			OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), shelfItem.getId(), itemStatus);
	    	if (downloadStatus != -1 && shelfItem.getDownload() != null)
	    		shelfItem.getDownload().setStatus(downloadStatus);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);			
			
			dismissCustomDialogs();
			
			// Null when the new-version dialog started the task, since no tap lock is held then.
			if (onLockedClickListener != null)
				onLockedClickListener.unlock();		
			
			switch (result) {
				case OK:
					efficientShelfItemsAdapter.notifyDataSetChanged();
				break;
						
				case 1:
					Toast.makeText(context, R.string.downloadFailDiskSpaceMessage, Toast.LENGTH_LONG).show();
					efficientShelfItemsAdapter.notifyDataSetChanged();
				break;
				
				default:
				break;
			}
		}			
	}
	
	/**
	 * Used by dialog handlers that stored the target in itemToDelete; clears the field after
	 * deleting.
	 */
	private void deleteStandalonePublication() {
	    deleteStandalonePublication(itemToDelete);
	    itemToDelete = null;
	}
	
	/**
	 * Deletion waits for OK on the forced-delete dialog, which calls
	 * deleteStandalonePublication().
	 */
	private void deleteStandalonePublicationWithInfo(ShelfItem shelfItem) {
	    itemToDelete = shelfItem;
	    showDialog(ALERT_DIALOG_FORCED_DELETE_STANDALONE_PUBLICATION);
	}

	/**
	 * Deletes the database row rather than changing its status, removes the item from the grid
	 * list and redraws; returns false and does nothing when the item or its id is null.
	 */
	private boolean deleteStandalonePublication(ShelfItem shelfItem) {
	    boolean result = false;
	    if (shelfItem != null && shelfItem.getId() != null) {
	        OrderQuery.delete(touchyBooksDatabase.getMDb(), shelfItem.getId());       
	        shelfItems.remove(shelfItem);
	        efficientShelfItemsAdapter.notifyDataSetChanged();
	        result = true;
	    }
	    return result;
	}
}
