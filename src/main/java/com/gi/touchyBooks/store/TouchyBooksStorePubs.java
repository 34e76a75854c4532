package com.gi.touchyBooks.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.gi.androidutilities.gui.IOnLockedClickListener;
import com.gi.androidutilities.gui.ImageHelper;
import com.gi.androidutilities.gui.OnLockedItemClickListener;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.storage.FilesManagement;
import com.gi.androidutilities.util.storage.MonitorExternalStorage;
import com.gi.androidutilities.util.system.SystemUtility;
import com.gi.touchyBooks.core.IDestroyable;
import com.gi.touchyBooks.core.R;
import com.gi.touchyBooks.core.TouchyBooksCache;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.core.download.DownloadManager;
import com.gi.touchyBooks.core.exception.DownloadServiceBindingException;
import com.gi.touchyBooks.core.exception.DownloadUrlException;
import com.gi.touchyBooks.core.exception.NotEnoughMemorySpaceException;
import com.gi.touchyBooks.core.gui.OnStoreTabItemsLockedClickListener;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.core.util.CryptoSharedPreferences;
import com.gi.touchyBooks.core.util.StoreHandleExternalStorageState;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.db.query.exception.InsertException;
import com.gi.touchyBooks.store.adapter.EfficientStoreAdapter;
import com.gi.touchyBooks.store.exception.NullDataAdapterException;
import com.gi.touchyBooks.ws.ICatalogService;
import com.gi.touchyBooks.ws.IOthersService;
import com.gi.touchyBooks.ws.IUsersService;
import com.gi.touchyBooks.ws.dto.Category;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Order;
import com.gi.touchyBooks.ws.dto.Orders;
import com.gi.touchyBooks.ws.dto.Publication;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.OrdersException;
import com.gi.touchyBooks.ws.exception.OthersException;
import com.gi.touchyBooks.ws.exception.TierNotFoundException;
import com.gi.touchyBooks.ws.exception.UsersException;
import com.gi.touchyBooks.ws.impl.CatalogService;
import com.gi.touchyBooks.ws.impl.OrdersService;
import com.gi.touchyBooks.ws.impl.OthersService;
import com.gi.touchyBooks.ws.impl.UsersService;

import java.io.File;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public abstract class TouchyBooksStorePubs extends TouchyBooksStore implements IDestroyable
{
	public static final long UPDATE_CACHE_INTERVAL = 1000 * 60 * 2;
	
	public static final String DEFAULT_CURRENCY_SYMBOL = "$ ";
	
	public static final String STORE_COVER_DOWNLOADED = "Store_Cover_Downloaded";
	public static final String STORE_COVER_NOT_DOWNLOADED  = "Store_Cover_Not_Downloaded";
	public static final String STORE_BANNER_DOWNLOADED = "Store_Banner_Downloaded";
	public static final String STORE_BANNER_NOT_DOWNLOADED  = "Store_Banner_Not_Downloaded";
		
	private static final String LOG_PREFIX = "TouchyBooksStorePubs";
	
	protected static final int PROGRESS_DIALOG_LOAD_LIST_PUBLICATIONS = 10;
	
	protected LinkedList<Publication> publications;
	// Loaded in the background; LoadListedPublications puts it into publications on the UI thread
	private List<Publication> loadedPublications;
	protected Long lastSync;
	private LinkedList<Long> sortedIds;
	
	protected static Login login;
	
	public static Language language;
	private Language lastLanguage;
	
	public static String lastIsoCode = null;
	public static String currencySymbol = DEFAULT_CURRENCY_SYMBOL;
	public static Long lastCurrencyConverterSync = 0L;
	
	protected MonitorExternalStorage monitorExternalStorage;
	protected CryptoSharedPreferences cryptoSharedPreferences;
	protected StoreHandleExternalStorageState storeHandleExternalStorageState;
	
	protected IUsersService userService;
	protected ICatalogService catalogService;
	
	protected EfficientStoreAdapter efficientStoreAdapter;
	
	protected ListView storeListView;
	
	protected Category category;
	protected Integer pageFrom;
	protected Integer pageTo;
	protected boolean readyToPaginate;
	
	public static final int PAGE_SIZE = 8;
	protected Integer deviceType;
	private boolean broadcastReceiversRegistered;
		
	protected NewCoverDownloadedReceiver newCoverDownloadedReceiver;
	protected CoverNotDownloadedReceiver coverNotDownloadedReceiver;
	protected NewBannerDownloadedReceiver newBannerDownloadedReceiver;
	protected BannerNotDownloadedReceiver bannerNotDownloadedReceiver;
	protected LinearLayout reloadContainer;
	
	protected boolean isPhoneGui;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_list);
		
		context = this.getParent();
		
		TouchyBooksCache.getInstance().getDestroyables().add(this);
		
		storeListView = (ListView) findViewById(R.id.storeView);
		if(storeListView == null)
		{
			isPhoneGui = false;
			this.storeListView = (ListView) findViewById(R.id.storeViewTablet);
		}
		else
		{
			isPhoneGui = true;
		}
		this.reloadContainer = (LinearLayout) findViewById(R.id.reload_container);
		this.reloadContainer.setOnClickListener(
				new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						hideReloadButton();
						lastSync = new Long(0);
						TouchyBooksStorePubs.getCurrencyInformation(context);
						doLogin();
						recoverPublicationInfoRoutine();
					}
				}
		);
		
		userService = new UsersService(context);
		catalogService = new CatalogService(context);
		
		touchyBooksDatabase = TouchyBooksDatabase.getInstance(context);
		
		cryptoSharedPreferences = new CryptoSharedPreferences(context, "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
		cryptoSharedPreferences.runEditor();
		
		storeHandleExternalStorageState = new StoreHandleExternalStorageState();
		monitorExternalStorage = new MonitorExternalStorage(this, storeHandleExternalStorageState);
		monitorExternalStorage.startWatchingExternalStorage();
		
		category = null;
		
		language = null;
		deviceType = CoreConstants.getUserDeviceType();
		
		pageFrom = 0;
		pageTo = pageFrom + PAGE_SIZE;
		
		readyToPaginate = true;
		
		publications = new LinkedList<Publication>();
		
		if(TouchyBooksCache.publicationsMap == null) 
		{
			TouchyBooksCache.publicationsMap = new HashMap<Long, Publication>();
		}
		
		sortedIds = new LinkedList<Long>();
		
		lastSync = new Long(0);
		
		if(lastLanguage == null || (language != null	&& language.getIsoCode().equals(lastLanguage.getIsoCode())))
		{
			language = null;
		}
		SharedPreferences phonePreferences = getSharedPreferences("com.gi.touchyBooks.phone_preferences", CoreConstants.SHARED_PREFERENCES_MODE);
		this.recoverPublicationsLanguage(phonePreferences);
		
		if(language != null)
		{
			TouchyBooksCore.currentIsoCode = language.getIsoCode();
			SharedPreferences.Editor editor = phonePreferences.edit();
			editor.putString("language_list",  language.toString());
			editor.putString("language_selected",  language.toString());
			editor.commit();
			lastLanguage = language;
			doLogin();
		}
	}
	
	@Override
	protected void onResume() 
	{
		LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Entrando en el onresume");
		
		context = this.getParent();
		
		getCurrencyInformation(context);
		
		touchyBooksDatabase = TouchyBooksDatabase.getInstance(context);
		
		if(TouchyBooksCache.publicationsMap == null) 
		{
			TouchyBooksCache.publicationsMap = new HashMap<Long, Publication>();
		}
		
		super.onResume();
		
		this.reloadElementsInMemory();
	
		if(TouchyBooksStoreTabs.data != null)
		{
			onActivityResult(TouchyBooksStoreTabs.requestCode, TouchyBooksStoreTabs.resultCode, TouchyBooksStoreTabs.data);
			TouchyBooksStoreTabs.requestCode = null;
			TouchyBooksStoreTabs.resultCode = null;
			TouchyBooksStoreTabs.data = null;
		}
		
		this.recoverPublicationInfoRoutine();
	}
	
	private void reloadElementsInMemory()
	{
		if(efficientStoreAdapter != null && (efficientStoreAdapter.getDefaultCover() == null 
				|| (efficientStoreAdapter.getDefaultCover() != null 
				&& efficientStoreAdapter.getDefaultCover().isMutable())))
		{
			this.efficientStoreAdapter.getDefaultCover(context);
		}
	}
	
	
	@Override
	protected void getTabsContainerReference() 
	{
		this.tabWidget = ((Activity) context).findViewById(R.id.multi_tabs_container);
		if(tabWidget == null)
		{
			tabWidget = ((Activity) context).findViewById(android.R.id.tabs);
		}				
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{	
		super.onConfigurationChanged(newConfig);
		
		postProcesingPublications(publications);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Entrando en el onRestoreInstanceState");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Entrando en el onSaveInstanceState");
	}
	
	@Override
	protected void onPause() 
	{
		LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Entrando en el onpause");
		super.onPause();
		
		if(monitorExternalStorage != null)
		{
			monitorExternalStorage.stopWatchingExternalStorage();
		}
		
		unregisterBroadcastReceivers();
		
		cleanUpMemory();
	}
	
	private void cleanUpMemory() 
	{
		if(efficientStoreAdapter != null)
		{
			if(efficientStoreAdapter.getVisibleCovers() != null)
			{
				efficientStoreAdapter.getVisibleCovers().clear();
			}
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) 
	{
		Publication pub;
		long pubId;
		String downloadUrl;
		String downloadName;
		
		switch (requestCode) 
		{
			// Publication details screen
			case 1:
				switch (resultCode) 
				{
				case 1:
					pubId = data.getLongExtra("publicationId", -1);
					pub = TouchyBooksCache.publicationsMap.get(pubId);
					int orderType = data.getIntExtra("order_type", 1);
					pub.setOrderType(orderType);
					
					pub.setStatus(data.getIntExtra("status", 1));
					pub.setUserRating((int) data.getFloatExtra("userRating", 0));
					
					downloadUrl = data.getStringExtra("downloadUrl");
					downloadName = data.getStringExtra("name");
					
					try {
						DownloadManager.bindToDownloadService(context, pubId, pub.getVersion(), downloadUrl, downloadName, touchyBooksDatabase);
						pub.setStatus(8);
					} catch (DownloadServiceBindingException | DownloadUrlException e) {
						e.printStackTrace();
						Toast toast = Toast.makeText(context,
								R.string.downloadFailMessage,
								Toast.LENGTH_LONG);
						toast.show();
					} catch (NotEnoughMemorySpaceException e) {
						Toast toast = Toast.makeText(context,
								R.string.downloadFailDiskSpaceMessage,
								Toast.LENGTH_LONG);
						toast.show();
					}
					
					if(orderType == 0)
					{
						if(efficientStoreAdapter != null)
						{
							efficientStoreAdapter.notifyDataSetChanged();
						}
					}
					
					break;
				case 2:
					pubId = data.getLongExtra("publicationId", -1);
					pub = TouchyBooksCache.publicationsMap.get(pubId);
					
					pub.setStatus(data.getIntExtra("status", 1));
					pub.setUserRating((int) data.getFloatExtra("userRating", 0));
					
					downloadUrl = data.getStringExtra("downloadUrl");
					downloadName = data.getStringExtra("name");
					
					try {
						DownloadManager.bindToDownloadService(context, pubId, pub.getVersion(), downloadUrl, downloadName, touchyBooksDatabase);
						pub.setStatus(8);
					} catch (DownloadServiceBindingException | DownloadUrlException e) {
						e.printStackTrace();
						Toast toast = Toast.makeText(context,
								R.string.downloadFailMessage,
								Toast.LENGTH_LONG);
						toast.show();
					} catch (NotEnoughMemorySpaceException e) {
						Toast toast = Toast.makeText(context,
								R.string.downloadFailDiskSpaceMessage,
								Toast.LENGTH_LONG);
						toast.show();
					}
					
					if(efficientStoreAdapter != null)
					{
						efficientStoreAdapter.notifyDataSetChanged();
					}
					
					break;
				case Activity.RESULT_OK:
					pubId = data.getLongExtra("publicationId", -1);
					if(pubId != -1)
					{
						pub = TouchyBooksCache.publicationsMap.get(pubId);
						if(pub != null)
						{
							pub.setUserRating((int) data.getFloatExtra("userRating", 0));
						}
					}
					if(this.efficientStoreAdapter != null)
					{
						this.efficientStoreAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				break;
		}
	}
	
	@Override
	protected void onPublicationDownloadFinished(long downloadId) 
	{
		if(TouchyBooksCache.publicationsMap != null && TouchyBooksCache.publicationsMap.containsKey(downloadId))
		{
			TouchyBooksCache.publicationsMap.get(downloadId).setStatus(3);
			
			if(this.efficientStoreAdapter != null)
			{
				this.efficientStoreAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onPublicationDownloadError(long downloadId) 
	{
		if(TouchyBooksCache.publicationsMap != null && TouchyBooksCache.publicationsMap.containsKey(downloadId))
		{
			TouchyBooksCache.publicationsMap.get(downloadId).setStatus(7);
			
			if(this.efficientStoreAdapter != null)
			{
				this.efficientStoreAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected boolean showCustomDialog(int id) 
	{
		boolean show = false;
		switch(id)
		{
		case PROGRESS_DIALOG_LOAD_LIST_PUBLICATIONS:
			showBasicDialogFragment(null, R.string.loading);
			
			show = true;
			break;
		default:
			break;
		}
		return show;
	}
	
	@Override
	public void destroy() {
		lastSync = new Long(0);
		if (publications != null){
			publications.clear();
		}			
	}
	
	@Override
	public boolean isEraseable() {
		return false;
	}
	
	private void showReloadButton()
	{
		LogUtility.d("TouchyBooksStore", LOG_PREFIX, "Ocultando la lista y mostrando el boton de recarga");
		this.storeListView.setVisibility(View.GONE);
		((LinearLayout)reloadContainer.getParent()).setVisibility(View.VISIBLE);
	}
	
	private void hideReloadButton()
	{
		LogUtility.d("TouchyBooksStore", LOG_PREFIX, "Ocultando el boton de recarga y mostrando la lista");
		this.storeListView.setVisibility(View.VISIBLE);
		((LinearLayout)reloadContainer.getParent()).setVisibility(View.GONE);
	}
	
	private Language getDefaultLanguage(CryptoSharedPreferences cryptoSharedPreferences) 
	{
		Language language;
		try 
		{
			language = new Language("{\"iso_code\":\"en\",\"name\":\"English\"}");
		} catch (JSONException e) 
		{
			language = null;
			new LinkedList<Language>();
			List<Language> languageList;
			try 
			{
				languageList= this.catalogService.getLanguages();
				if(!languageList.isEmpty())
				{
					insertLangsInSharedPrefs(cryptoSharedPreferences, languageList);
					language = languageList.get(0);
				}
				else
				{
					language = null;
				}
			} 
			catch (CatalogException catalogException) 
			{
				language = null;
			} 
			catch (NoInternetConnectionException e1) 
			{
				language = null;
			}
		}
		return language;
	}

	
	private void recoverPublicationsLanguage(SharedPreferences phonePreferences) 
	{
		if(TouchyBooksStorePubs.language == null)
		{
			String userSelectedLang = phonePreferences.getString("language_selected", null);
			if(userSelectedLang != null)
			{
				try 
				{
					TouchyBooksStorePubs.language = new Language(userSelectedLang);
				} catch (JSONException e) 
				{
					TouchyBooksStorePubs.language = null;
				}
			}
			
			if(TouchyBooksStorePubs.language == null)
			{
				try 
				{
					TouchyBooksStorePubs.language = new Language(SystemUtility.getLanguagePhone(), SystemUtility.getCountryPhone());
					
					if(TouchyBooksStorePubs.language != null)
					{
						new LinkedList<Language>();
						try 
						{
							List<Language> languageList= this.catalogService.getLanguages();
							insertLangsInSharedPrefs(cryptoSharedPreferences, languageList);
							
							for (Language lang : languageList)
							{
								if(TouchyBooksStorePubs.language.getIsoCode().equals(lang.getIsoCode()))
								{
									TouchyBooksStorePubs.language = lang;
									break;
								}
							}

						} catch (CatalogException catalogException) 
						{
							TouchyBooksStorePubs.language = getDefaultLanguage(cryptoSharedPreferences);
						} catch (NoInternetConnectionException e) 
						{
							TouchyBooksStorePubs.language = getDefaultLanguage(cryptoSharedPreferences);
						}
	
					}
					else
					{
						TouchyBooksStorePubs.language = getDefaultLanguage(cryptoSharedPreferences);
					}
				} catch (JSONException e) 
				{
					TouchyBooksStorePubs.language = getDefaultLanguage(cryptoSharedPreferences);
				}
			}
		}
	}
	
	public static void getCurrencyInformation(Context context) 
	{
		Currency currency = SystemUtility.getPhoneCurrency();
		if(currency != null)
		{
			if(lastIsoCode == null || !lastIsoCode.trim().equals(SystemUtility.getCountryPhone().toLowerCase()))
			{
				IOthersService othersService = new OthersService(context);
				try
				{
		     		TouchyBooksCache.deviceTiers = othersService.getDeviceTiers(CoreConstants.getUserDeviceType());
		     		currencySymbol = currency.getSymbol() + " ";
		     		lastIsoCode = SystemUtility.getCountryPhone().toLowerCase();
				}
				catch (OthersException e)
				{
					TouchyBooksCache.deviceTiers = null;
	     			currencySymbol = DEFAULT_CURRENCY_SYMBOL;
	     			lastIsoCode = null;
				} 
				catch (NoInternetConnectionException e)
				{
					TouchyBooksCache.deviceTiers = null;
	     			currencySymbol = DEFAULT_CURRENCY_SYMBOL;
	     			lastIsoCode = null;
				} 
			
				lastCurrencyConverterSync = System.currentTimeMillis();
			}
		}
	}
	
	
	public static Double getTier(String id)
	{
		Double aux = null;
		if(TouchyBooksCache.deviceTiers != null)
		{
			try 
			{
				aux = TouchyBooksCache.deviceTiers.getTier(id, TouchyBooksStorePubs.lastIsoCode);
			} catch(TierNotFoundException e)
			{
				aux = null;
			}
		}
		return aux;
	}
	
	
	private void doLogin() 
	{
		if(TouchyBooksStorePubs.login == null)
		{
			try 
			{
				TouchyBooksStorePubs.login = userService.doLogin(deviceType, TouchyBooksStorePubs.language);
				if(TouchyBooksStorePubs.login != null)
				{
					cryptoSharedPreferences.putString("user_device_id", TouchyBooksStorePubs.login.toString());
					cryptoSharedPreferences.putString("user", login.getUser().toString());
					cryptoSharedPreferences.commit();
				}
				
			} catch (UsersException e) 
			{
				TouchyBooksStorePubs.login = null;
			} catch (NoInternetConnectionException e) 
			{
				TouchyBooksStorePubs.login = null;
			}
		}
		if(TouchyBooksStorePubs.login != null)
		{
			// Resume the downloads of every ordered publication that is not downloaded yet
			Cursor pubsNotDownloadedCursor = OrderQuery.fetchAllNotDownloaded(touchyBooksDatabase.getMDb());
			int idColumnId = pubsNotDownloadedCursor.getColumnIndexOrThrow("_id");
			int idColumnDownloadUrl = pubsNotDownloadedCursor.getColumnIndexOrThrow("downloadUrl");
			int idColumnDownloadName = pubsNotDownloadedCursor.getColumnIndexOrThrow("name");
			int idColumnVersion = pubsNotDownloadedCursor.getColumnIndexOrThrow("version");
			while(!pubsNotDownloadedCursor.isAfterLast())
			{
				Long idOrder = pubsNotDownloadedCursor.getLong(idColumnId);
				String downloadUrl = pubsNotDownloadedCursor.getString(idColumnDownloadUrl);
				String downloadName;
				if(downloadUrl == null || downloadUrl.equals(""))
				{
					downloadUrl = null;
					OrdersService ordersService = new OrdersService(context);
					try 
					{
						downloadUrl = ordersService.download(TouchyBooksStorePubs.login, idOrder, CoreConstants.getUserDeviceType()).toString();
					} catch (OrdersException ordersException) 
					{
						downloadUrl = null;
					} catch (NoInternetConnectionException e) 
					{
						downloadUrl = null;
					}
				}
				downloadName = pubsNotDownloadedCursor.getString(idColumnDownloadName);
				String versi = pubsNotDownloadedCursor.getString(idColumnVersion);
				try 
				{
					DownloadManager.bindToDownloadService(context, idOrder, versi, downloadUrl, downloadName, touchyBooksDatabase);
				} catch (DownloadServiceBindingException e) 
				{
					e.printStackTrace();
				} catch (DownloadUrlException e) 
				{
					e.printStackTrace();
				} catch (NotEnoughMemorySpaceException e) 
				{
					e.printStackTrace();
				}
				pubsNotDownloadedCursor.moveToNext();
			}
			pubsNotDownloadedCursor.close();
		}
		else
		{
			showReloadButton();
		}
	}
	
	private void recoverPublicationInfoRoutine()
	{
		if(TouchyBooksStorePubs.login != null)
		{
			if(!isOutOfSync())
			{
				Cursor pubsOrderedCursor = OrderQuery.fetchAll(touchyBooksDatabase.getMDb());
				int orderIdColumnId = pubsOrderedCursor.getColumnIndexOrThrow("_id");
				int orderStatusColumnId = pubsOrderedCursor.getColumnIndexOrThrow("status");
				Publication pub;
				int newStatus;
				boolean notifyChanges = false;
				while(!pubsOrderedCursor.isAfterLast())
				{
					pub = TouchyBooksCache.publicationsMap.get(pubsOrderedCursor.getLong(orderIdColumnId));
					if(pub != null)
					{
						if(pub.getStatus() != null)
						{
							newStatus = pubsOrderedCursor.getInt(orderStatusColumnId);
							if(newStatus != pub.getStatus())
							{
								pub.setStatus(newStatus);
								notifyChanges = true;
							}
						}
					}
					pubsOrderedCursor.moveToNext();
				}
				pubsOrderedCursor.close();
				
				if(notifyChanges)
				{
					efficientStoreAdapter.notifyDataSetChanged();
				}
	
				postShowDetailsFromMotor(context, new Handler());
				
				OnStoreTabItemsLockedClickListener.getInstance().unlockAll();
			}
			else
			{
				new LoadListedPublications().execute();
			}
		}
		else
		{
			this.showReloadButton();
			OnStoreTabItemsLockedClickListener.getInstance().unlockAll();
		}
		
		if(monitorExternalStorage != null)
		{
			monitorExternalStorage.startWatchingExternalStorage();
		}
		
		if(this.efficientStoreAdapter != null)
		{
			this.registerBroadcastReceivers();
		}
	}
	
		
	private void insertLangsInSharedPrefs(CryptoSharedPreferences cryptoSharedPreferences, List<Language> languageList) 
	{
		StringBuffer langsToString = new StringBuffer();
		for (Language lang : languageList)
		{
			langsToString.append(lang.toString()).append("###");
		}
		cryptoSharedPreferences.putString("languages", langsToString.toString());
		cryptoSharedPreferences.commit();
	}
	
	private void registerBroadcastReceivers() 
	{
		IntentFilter filter = new IntentFilter("Cover_Downloaded");
		newCoverDownloadedReceiver = new NewCoverDownloadedReceiver();
		this.registerReceiver(newCoverDownloadedReceiver, filter);
		
		IntentFilter filter1 = new IntentFilter("Cover_Not_Downloaded");
		coverNotDownloadedReceiver = new CoverNotDownloadedReceiver();
		this.registerReceiver(coverNotDownloadedReceiver, filter1);
		
		IntentFilter filter2 = new IntentFilter(STORE_BANNER_DOWNLOADED);
		newBannerDownloadedReceiver = new NewBannerDownloadedReceiver();
		this.registerReceiver(newBannerDownloadedReceiver, filter2);
		
		IntentFilter filter3 = new IntentFilter(STORE_BANNER_NOT_DOWNLOADED);
		bannerNotDownloadedReceiver = new BannerNotDownloadedReceiver();
		this.registerReceiver(bannerNotDownloadedReceiver, filter3);
		
		broadcastReceiversRegistered = true;
	}
	
	private void unregisterBroadcastReceivers()
	{
		if(broadcastReceiversRegistered)
		{
			unregisterReceiver(newCoverDownloadedReceiver);
			unregisterReceiver(coverNotDownloadedReceiver);
			unregisterReceiver(newBannerDownloadedReceiver);
			unregisterReceiver(bannerNotDownloadedReceiver);
			broadcastReceiversRegistered = false;
		}
		
	}
	
	protected class CoverNotDownloadedReceiver extends BroadcastReceiver 
	{

		@Override
		public synchronized void onReceive(Context context, Intent intent) 
		{
			efficientStoreAdapter.getCovers().remove(Long.valueOf(intent.getExtras().getLong("coverId")));
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Cartula no descargada bien -> " + intent.getExtras().getLong("coverId"));
		}		
	}
	
	protected class BannerNotDownloadedReceiver extends BroadcastReceiver 
	{

		@Override
		public synchronized void onReceive(Context context, Intent intent) 
		{
			efficientStoreAdapter.getBanners().remove(Long.valueOf(intent.getExtras().getLong("coverId")));
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Banner no descargada bien -> " + intent.getExtras().getLong("coverId"));
		}		
	}
	
	protected class NewBannerDownloadedReceiver extends BroadcastReceiver 
	{
		@Override
		public synchronized void onReceive(Context context, Intent intent)
		{
			Long coverId = intent.getExtras().getLong("coverId");
			String coverName = intent.getExtras().getString("coverName");
			int coverLocation = intent.getExtras().getInt("coverLocation");
			String path = intent.getExtras().getString("coverPath");
			String extension = intent.getExtras().getString("coverExtension");
			
			efficientStoreAdapter.getBannersDownloaded().add(coverId);
			
			File file = null;
			if(coverLocation == 0 && storeHandleExternalStorageState.ismExternalStorageAvailable())
			{
				file = FilesManagement.readFileFromExternalStorage(path, coverName + extension);
			}
			else
			{
				file = FilesManagement.readFileFromCacheDir(getParent(), path, coverName + extension);
			}
			
			if(file != null)
			{
				Bitmap cover = getCoverFromStorage(context, file, false);
				if(cover != null)
				{
					// Banners are shown with rounded corners
					Bitmap aux = ImageHelper.getRoundedCornerBitmap(cover, context.getResources().getInteger(R.integer.banner_radious));
					efficientStoreAdapter.getBanners().put(coverId, aux);
					cover.recycle();
					
					ImageView coverView = efficientStoreAdapter.getVisibleCovers().get(coverId);
					if(coverView != null)
					{
						coverView.setImageBitmap(aux);
						coverView.invalidate();
					}
				}
			}			
			
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Descargado banner -> " + intent.getExtras().getLong("coverId"));
		}
	}
	
	protected class NewCoverDownloadedReceiver extends BroadcastReceiver 
	{
		@Override
		public synchronized void onReceive(Context context, Intent intent)
		{
			Long coverId = intent.getExtras().getLong("coverId");
			String coverName = intent.getExtras().getString("coverName");
			int coverLocation = intent.getExtras().getInt("coverLocation");
			String path = intent.getExtras().getString("coverPath");
			String extension = intent.getExtras().getString("coverExtension");
			
			efficientStoreAdapter.getCoversDownloaded().add(coverId);
			
			File file = null;
			if(coverLocation == 0 && storeHandleExternalStorageState.ismExternalStorageAvailable())
			{
				file = FilesManagement.readFileFromExternalStorage(path, coverName + extension);
			}
			else
			{
				file = FilesManagement.readFileFromCacheDir(getParent(), path, coverName + extension);
			}
			
			if(file != null)
			{
				Bitmap cover = getCoverFromStorage(context, file);
				if(cover != null)
				{
					efficientStoreAdapter.getCovers().put(coverId, cover);
					
					ImageView coverView = efficientStoreAdapter.getVisibleCovers().get(coverId);
					if(coverView != null)
					{
						coverView.setImageBitmap(cover);
						coverView.invalidate();
					}
				}
			}			
			
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Descargada cartula -> " + intent.getExtras().getLong("coverId"));
		}
	}
	
	
	
	private boolean isOutOfSync()
	{
		boolean isOutOfSync;
		
		long time = System.currentTimeMillis();
		if((time - lastSync) > UPDATE_CACHE_INTERVAL)
		{
			isOutOfSync = true;
		}
		else
		{
			isOutOfSync = false;
		}
		if(!isOutOfSync && language != null && (!language.getIsoCode().equals(lastLanguage.getIsoCode())))
		{
			isOutOfSync = true;
		}
		return isOutOfSync;
	}
	
	private LinkedList<Publication> getPublicationsFromMemory()
	{
		LinkedList<Publication> publications = new LinkedList<Publication>();
		
		Publication pub;
		for (Long id : this.sortedIds) 
		{
			pub = TouchyBooksCache.publicationsMap.get(id);
			if(pub == null)
			{
				publications = null;
				break;
			}
			else
			{
				
				publications.add(pub);
			}
		}
		return publications;
	}
	
	protected synchronized void postProcesingPublications(LinkedList<Publication> pubsFromServer)
	{
		if(!isPhoneGui)
		{
			int numColumns = getResources().getInteger(R.integer.integer_name);
			
			Publication pub; 
			Publication aux;
			if(pubsFromServer != null && (!pubsFromServer.isEmpty()))
			{
				pub = pubsFromServer.get(pubsFromServer.size() - 1);
				
				if(pub.getId().equals(new Long(-1L)))
				{
					int mod;
					
					//Getting rid of the fake object
					pubsFromServer.removeLast();
					
					aux = pubsFromServer.getLast();//Removing trailing nulls
					while(aux == null)
					{
						pubsFromServer.removeLast();
						aux = pubsFromServer.getLast();
					}
					
					mod = pubsFromServer.size() % numColumns;
					if(mod > 0)
					{
						//Adding nulls to fill space
						for(int i = mod; i < numColumns; i++)
						{
							pubsFromServer.add(null);
						}
					}
					
					pubsFromServer.add(pub);
				}
			}
		}
	}
	
	private void updateWithPurchaseInfo(List<Publication> pubsToUpdate)
	{
		Cursor cursor;
		for (Publication pub : pubsToUpdate) 
		{
			if(pub != null)
			{
				cursor = OrderQuery.fetchOrder(touchyBooksDatabase.getMDb(), pub.getId());
				if(!cursor.isAfterLast())
				{
					pub.setUserRating(cursor.getInt(cursor.getColumnIndexOrThrow("userRating")));
					pub.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
					pub.setOrderType(cursor.getInt(cursor.getColumnIndexOrThrow("orderType")));
					pub.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
					
					//Refresh the stored screenshots info
	    			ContentValues args = new ContentValues();
	    			args.put("screenshots", OrderQuery.getScreenshotInfo(pub));
	    			OrderQuery.update(touchyBooksDatabase.getMDb(), pub.getId(), args, context);
				}
				cursor.close();
				this.sortedIds.add(pub.getId());
				TouchyBooksCache.publicationsMap.put(pub.getId(), pub);
			}
		}
	}	
	
	public void updateOrdersInformation() throws UsersException, NoInternetConnectionException
	{
		Orders orders = userService.getPublicationsOrdered(login, deviceType);
		this.lastSync = System.currentTimeMillis();
		
		Cursor c = OrderQuery.fetchAll(touchyBooksDatabase.getMDb());
		
		HashMap<Long, Integer> downloadedOrders = new HashMap<Long, Integer>();
		
		int orderIdColumn = c.getColumnIndexOrThrow("_id");
		int statusColumn = c.getColumnIndexOrThrow("status");
		while(!c.isAfterLast())
		{
			downloadedOrders.put(c.getLong(orderIdColumn), c.getInt(statusColumn));
			c.moveToNext();
		}
		
		c.close();
		
		long pubId;
		for (Order order : orders.getOrdersList()) 
		{
			pubId = order.getPublication().getId();
			if(downloadedOrders.containsKey(pubId))
			{
				order.getPublication().setStatus(downloadedOrders.get(pubId));
				ContentValues values = new ContentValues();
		    	values.put("_id", order.getPublication().getId());
		    	values.put("name", order.getPublication().getName());
		    	values.put("language", order.getPublication().getLanguage());
		    	values.put("marketId", order.getPublication().getAppleId());
				values.put("price", order.getPublication().getPrice());
				values.put("cover", order.getPublication().getCover());
				values.put("version", order.getPublication().getVersion());
				values.put("orderDate", order.getDate()!= null?order.getDate().getTime():null);
				values.put("description", order.getPublication().getDescription());
				values.put("userRating", order.getPublication().getUserRating());
				values.put("md5", order.getPublication().getMd5());
				values.put("orderType", order.getPublication().getOrderType());
				OrderQuery.update(touchyBooksDatabase.getMDb(), order.getPublication().getId(), values, this.context);
			}
			else
			{
				order.getPublication().setStatus(1);
				try 
				{
					OrderQuery.insert(touchyBooksDatabase.getMDb(), order, context);
				} catch (InsertException insertException)
				{
					throw new UsersException();
				}
			}
		}
		this.updateStandaloneInformation();
	}

	public void updateStandaloneInformation() throws UsersException, NoInternetConnectionException
	{
		List<String> packageList = SystemUtility.getPackageInstalledApps(context, CoreConstants.getStandalonePrefix());
		List<String> toErasePackageList = OrderQuery.fetchAllStandalonePublications(touchyBooksDatabase.getMDb());
		if(packageList != null && (!packageList.isEmpty()))
		{
			ICatalogService service;
			Publication pub;
			Long pubId;
			
			for (String marketId : packageList) 
			{
				toErasePackageList.remove(marketId);
				pubId = OrderQuery.existsOrder(touchyBooksDatabase.getMDb(), marketId);
				if(pubId != null)
				{
					if(!OrderQuery.isPurchased(touchyBooksDatabase.getMDb(), marketId))
					{
						OrderQuery.updateOrderToStandalone(touchyBooksDatabase.getMDb(), marketId);
					}
				}
				else
				{
					service = new CatalogService(context);
					try 
					{
						pub = service.getPublication(null, marketId);
						pub.setOrderType(3);
						pub.setStatus(5);
						OrderQuery.insert(touchyBooksDatabase.getMDb(), pub, context);
					} catch (CatalogException catalogException) 
					{
						continue;
					} catch (InsertException insertException) 
					{
						continue;
					}
				}
			}
		}
		if(toErasePackageList != null && (!toErasePackageList.isEmpty()))
		{
			for (String marketId : toErasePackageList) 
			{
				OrderQuery.deleteStandalonePublication(touchyBooksDatabase.getMDb(), marketId);
			}
		}
	}
	
	private void resetListedPublications() throws CatalogException, NoInternetConnectionException, UsersException
	{
		this.updateOrdersInformation();
		
		this.pageFrom = 0;
		this.pageTo = this.pageFrom + PAGE_SIZE;
	
		LinkedList<Publication> pubsFromServer = loadPublicationsFromServer();
		postProcesingPublications(pubsFromServer);
		
		loadedPublications = pubsFromServer;
			
		lastSync = System.currentTimeMillis();
		lastLanguage = language;
		
		sortedIds = new LinkedList<Long>();
			
		updateWithPurchaseInfo(pubsFromServer);
	}
	
	private void loadPublicationsList(boolean isOutOfSync) throws UsersException, NoInternetConnectionException, CatalogException, NullDataAdapterException
	{
		if(!isOutOfSync)
		{
			List<Publication> featuredPubs = getPublicationsFromMemory();
			
			if(featuredPubs != null)
			{
				loadedPublications = featuredPubs;
			}
			else
			{
				this.resetListedPublications();
			}
		}
		else
		{
			this.resetListedPublications();
		}
	}
	
	protected abstract LinkedList<Publication> loadPublicationsFromServer() throws CatalogException, NoInternetConnectionException;
	
	protected class LoadListedPublications extends AsyncTask<Void, LoadListedPublications.DialogAction, Boolean>
	{
		@Override
		protected void onPreExecute() 
		{
		}
		
		@Override
		protected Boolean doInBackground(Void... params) 
		{
			Boolean b;
			try 
			{
				boolean isOutOfSync = isOutOfSync();
				if(isOutOfSync)
				{
					this.publishProgress(new DialogAction(true, PROGRESS_DIALOG_LOAD_LIST_PUBLICATIONS));
				}
				loadPublicationsList(isOutOfSync);
				b = true;
			} catch (UsersException e) 
			{
				b = false;
			} catch (NoInternetConnectionException e) 
			{
				b = false;
			} catch (CatalogException e) 
			{
				b = false;
			} catch (NullDataAdapterException e) 
			{
				b = false;
			}
			return b;
		}
		
		@Override
		protected void onProgressUpdate(LoadListedPublications.DialogAction... values) 
		{
			if(values[0].turnItOn)
			{
				showCustomDialog(values[0].dialog);
			}
			else
			{
				dismissCustomDialogs();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean loadSuccess) 
		{
			if(loadSuccess)
			{
				// The adapter's list changes here, on the UI thread, just before it is notified
				if(publications != null)
				{
					publications.clear();
				}
				else
				{
					publications = new LinkedList<Publication>();
				}		
				publications.addAll(loadedPublications);
				try 
				{
					initializeEfficientStoreAdapter();
					if(!broadcastReceiversRegistered)
					{
						registerBroadcastReceivers();
					}
					efficientStoreAdapter.notifyDataSetChanged();
					postShowDetailsFromMotor(context, new Handler());
				} catch (NullDataAdapterException e) 
				{
					showReloadButton();
				}
			}
			else
			{				
				showReloadButton();
			}
			
			dismissCustomDialogs();
			OnStoreTabItemsLockedClickListener.getInstance().unlockAll();
		}
		
		public class DialogAction
		{
			boolean turnItOn;
			int dialog;
			
			public DialogAction(boolean turnItOn, int progressDialogUpdateVersion)
			{
				this.turnItOn = turnItOn;
				this.dialog = progressDialogUpdateVersion;
			}
		}
	}
	
	protected void setPublicationsListViewListener()
	{
		storeListView.setOnItemClickListener(new StoreListItemListener());
	}

	protected abstract void initializeEfficientStoreAdapter() throws NullDataAdapterException;
	
	private void showPublicationDetails(Publication pub, IOnLockedClickListener onLockedClickListener)
	{
		Intent intent = TouchyBooksStore.getShowPublicationDetailsIntent(this.isPhoneGui, context, pub);
		getParent().startActivityForResult(intent, TouchyBooksStoreTabs.ACTIVITY_PUBLICATION_DETAIL);
		onLockedClickListener.unlock();
	}

	protected void setTabletPublicationsListViewListener()
	{
		storeListView.setOnItemClickListener(new TabletStoreListItemListener());
	}
	
	private String getCoverSizeExtension()
	{
		return isPhoneGui?".75x110.png":".120x150.png";
	}	
	
	private Bitmap getCoverFromStorage(Context context, File file)
	{
		return this.getCoverFromStorage(context, file, true);
	}
	
	private Bitmap getCoverFromStorage(Context context, File file, boolean doShrink)
	{
		return this.isPhoneGui && doShrink?
				FilesManagement.LoadAndShrinkBitmap(context, file.getAbsolutePath(), new Float(context.getResources().getDimension(R.dimen.store_list_item_cover_width)).intValue(), new Float(context.getResources().getDimension(R.dimen.store_list_item_cover_height)).intValue()):
				BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	
	private class PaginarResultados extends AsyncTask<Void, Void, List<Publication>>
	{
		private IOnLockedClickListener onLockedClickListener;
		
		public PaginarResultados(IOnLockedClickListener onLockedClickListener)
		{
			this.onLockedClickListener = onLockedClickListener;
		}

		@Override
		protected List<Publication> doInBackground(Void... params) 
		{
			Integer oldPageFrom = pageFrom;
			Integer oldPageTo = pageTo;
			
			List<Publication> list;
			try 
			{
				pageFrom = pageTo;
				pageTo = pageFrom + PAGE_SIZE;
				
				list = new LinkedList<Publication>();
				list = loadPublicationsFromServer();
				updateWithPurchaseInfo(list);
			} catch (CatalogException catalogException) 
			{
				pageFrom = oldPageFrom;
				pageTo = oldPageTo;
				list = null;
			} catch (NoInternetConnectionException e) 
			{
				pageFrom = oldPageFrom;
				pageTo = oldPageTo;
				list = null;
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Publication> newPublications)
		{
			if(newPublications != null)
			{
				Publication aux;
				
				// Drop the pagination item and the filler nulls before appending the new page
				publications.removeLast();
				aux = publications.removeLast();
				while(aux == null)
				{
					aux = publications.removeLast();
				}
				publications.add(aux);
				publications.addAll(newPublications);
				postProcesingPublications(publications);
				efficientStoreAdapter.notifyDataSetChanged();
			}
			
			readyToPaginate = true;
			onLockedClickListener.unlock();
		}
	}
	
	public class StoreListItemListener extends OnLockedItemClickListener
	{
		@Override
		public void doClick(AdapterView<?> parent, View view, int position, long id)
		{
			int recalculatePosition = efficientStoreAdapter.recalculatePosition(position);
			Publication pub = publications.get(recalculatePosition);
			if(pub.getId().equals(new Long(-1L)))
			{	
				if(readyToPaginate)
				{
					Toast toast = Toast.makeText(context,
												 R.string.wait_for_it,
												 Toast.LENGTH_SHORT);
					toast.show();
					readyToPaginate = false;
					new PaginarResultados(this).execute();
				}
			}
			else
			{	
				showPublicationDetails(pub,this);
			}
		}
	}
	
	public class TabletStoreListItemListener extends OnLockedItemClickListener
	{
		@Override
		public void doClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(view.getTag() != null && view.getTag().equals(new Long(-1L)))
			{
				if(readyToPaginate)
				{
					Toast toast = Toast.makeText(context, R.string.wait_for_it, Toast.LENGTH_SHORT);
					toast.show();
					readyToPaginate = false;
					new PaginarResultados(this).execute();
				}
			}
			else
			{	
				this.unlock();
			}
		}
	}
	
	public void setEfficientStoreAdapter(EfficientStoreAdapter efficientStoreAdapter) 
	{
		this.efficientStoreAdapter = efficientStoreAdapter;
	}

	public EfficientStoreAdapter getEfficientStoreAdapter() 
	{
		return efficientStoreAdapter;
	}

	public void setPublications(LinkedList<Publication> publications)
	{
		this.publications = publications;
	}

	public LinkedList<Publication> getPublications() 
	{
		return publications;
	}

	public void setMonitorExternalStorage(MonitorExternalStorage monitorExternalStorage)
	{
		this.monitorExternalStorage = monitorExternalStorage;
	}

	public MonitorExternalStorage getMonitorExternalStorage()
	{
		return monitorExternalStorage;
	}
	
	public void setTouchyBooksDatabase(TouchyBooksDatabase touchyBooksDatabase) 
	{
		this.touchyBooksDatabase = touchyBooksDatabase;
	}

	public TouchyBooksDatabase getTouchyBooksDatabase() 
	{
		return touchyBooksDatabase;
	}
}
