package com.gi.touchyBooks.store;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.Toast;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.system.SystemUtility;
import com.gi.touchyBooks.analytics.TBCAnalyticsManager;
import com.gi.touchyBooks.core.TouchyBooksCore;
import com.gi.touchyBooks.core.gui.OnStoreTabItemsLockedClickListener;
import com.gi.touchyBooks.core.services.DownloadService;
import com.gi.touchyBooks.core.util.CoreConstants;
import com.gi.touchyBooks.core.util.CryptoSharedPreferences;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.db.query.OrderQuery;
import com.gi.touchyBooks.db.query.exception.InsertException;
import com.gi.touchyBooks.ws.ICatalogService;
import com.gi.touchyBooks.ws.dto.Language;
import com.gi.touchyBooks.ws.dto.Login;
import com.gi.touchyBooks.ws.dto.Order;
import com.gi.touchyBooks.ws.dto.Orders;
import com.gi.touchyBooks.ws.exception.CatalogException;
import com.gi.touchyBooks.ws.exception.NoInternetConnectionException;
import com.gi.touchyBooks.ws.exception.UsersException;
import com.gi.touchyBooks.ws.impl.CatalogService;
import com.gi.touchyBooks.ws.impl.UsersService;
import com.gi.touchyBooks.ws.util.Utilities;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPreferences extends PreferenceActivity {
	
	protected static final int PROGRESS_DIALOG_LOAD_LANGUAGE_LIST = 0;
	protected static final int PROGRESS_DIALOG_SERVER_SYNC = 1;
	
	private static final String LOG_PREFIX = "UserPreferences";
	public static final String LANGUAGE_LIST = "language_list";
	public static final String LANGUAGE_SELECTED = "language_selected";
	public static final String LOCK_STORE = "lock_store";
	
	private DownloadFinishedReceiver downloadFinishedReceiver;
	private DownloadErrorReceiver downloadErrorReceiver;
	private CryptoSharedPreferences cryptoSharedPreferences;
	private PreferenceScreen retoringTransactions;
	private CharSequence[] entries; 
	private CharSequence[] entryValues;
	private ListView listView;
	
	protected Context context;
    
    protected TouchyBooksDatabase touchyBooksDatabase;
	        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	listView = (ListView) this.findViewById(android.R.id.list);
    	listView.setBackgroundResource(R.drawable.list_selector_preferences);
        
        context = this.getParent();
        
        entries = null; 
		entryValues = null;
		cryptoSharedPreferences = new CryptoSharedPreferences(this.context, "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);

        String langsString = cryptoSharedPreferences.getString("languages", null);

        try {
	        try {
				if(langsString!= null){
					String[] langsStringArray = langsString.split("###");

					List<Language> languageList = new LinkedList<Language>();

					for(String lang:langsStringArray){
						if(!lang.trim().equals(""))
							languageList.add(new Language(lang));
					}

					if(languageList.size()>0){
						entries = new CharSequence[languageList.size()];
						entryValues = new CharSequence[languageList.size()];

						for(int i=0;i<languageList.size();i++){
							Language language = languageList.get(i);
							entries[i]= language.getName();
							entryValues[i]= language.toString();
						}
					}

					setPreferenceScreen(createPreferenceHierarchy());
				}else{
					new GetLanguageListFromServer().execute();
				}
	        } catch (JSONException e) {
	        	// Fall back to English when the stored language list can't be parsed
				Language language = new Language("{\"iso_code\":\"en\",\"name\":\"English\"}");
				entries = new CharSequence[1];
				entryValues = new CharSequence[1];

				entries[0]= language.getName();
				entryValues[0]= language.toString();
				
				setPreferenceScreen(createPreferenceHierarchy());
			}
        } catch (JSONException e) {
		    setPreferenceScreen(createPreferenceHierarchy());
		}
	
        
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		
		LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Entrando en el onresume");
		
		if(context == null)
			context = this.getParent();
		
		this.touchyBooksDatabase = TouchyBooksDatabase.getInstance(this.context);
		
		IntentFilter filter = new IntentFilter("Download_Finished"); 
		downloadFinishedReceiver = new DownloadFinishedReceiver();
		this.registerReceiver(downloadFinishedReceiver, filter, DownloadService.DOWNLOAD_PERMISSION, null);
		
		IntentFilter filter1 = new IntentFilter("Download_Error"); 
		downloadErrorReceiver = new DownloadErrorReceiver();
		this.registerReceiver(downloadErrorReceiver, filter1, DownloadService.DOWNLOAD_PERMISSION, null);
		
		this.postShowDetailsFromMotor(context, new Handler());
		
		OnStoreTabItemsLockedClickListener.getInstance().unlockAll();
		
		this.allowForcedRestoringTransactions();
		
	}
    
    @Override
    protected void onPause() {
		this.unregisterReceiver(downloadFinishedReceiver);
    	this.unregisterReceiver(downloadErrorReceiver);
		super.onPause();
	}
    
	@Override
    public Dialog onCreateDialog(int id){
		Dialog dialog = null;
		
        switch(id){
        case PROGRESS_DIALOG_LOAD_LANGUAGE_LIST:
        	dialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading), false);
        	break;
        case PROGRESS_DIALOG_SERVER_SYNC:
        	dialog = ProgressDialog.show(context, getResources().getString(R.string.progress_dialog_title_server_sync), getResources().getString(R.string.progress_dialog_message_server_sync), false);
        	break;
        }
                
        return dialog;
	}
    
    private void postShowDetailsFromMotor(final Context context, Handler handler){
		
		 if(TouchyBooksStoreTabs.samplePubId != null){
			Runnable showDetailsRunnable = new Runnable() {
				 			
				@Override
				public void run() {
					Intent intent = new Intent();
					
					if(SystemUtility.isVersionTablet()){ 
						intent.setClass(context, PublicationDetailsTablet.class);
					}else{
						intent.setClass(context, PublicationDetails.class);
					}
					
					intent.putExtra("detailFromStore", false);
					intent.putExtra("publicationId", TouchyBooksStoreTabs.samplePubId.longValue());
					((Activity) context).startActivityForResult(intent, TouchyBooksStoreTabs.ACTIVITY_PUBLICATION_DETAIL);
					TouchyBooksStoreTabs.samplePubId = null;
				}
				
			};
	
			handler.post(showDetailsRunnable);
		 }
	}
	
	private boolean allowForcedRestoringTransactions(){
		boolean enabled = false;
		if(this.retoringTransactions!=null){
			
			long dayInMiliseconds = 24*60*60*1000;
			
			SharedPreferences sharedPreferences = this.getApplication().getSharedPreferences("Resoring_Transactions_Preferences", 0);
			long lastMarketSyncRunning = sharedPreferences.getLong("last_market_sync_running", 0);
			
			if((lastMarketSyncRunning + dayInMiliseconds) < System.currentTimeMillis()){
				enabled = true;
			}else{
				enabled = false;
			}
			
			retoringTransactions.setEnabled(enabled);
		}
		
		return enabled;
		
	}
		
	private PreferenceScreen createPreferenceHierarchy() {
        
		PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this.context);
		
		PreferenceCategory userPrefCat = new PreferenceCategory(this.context);
		userPrefCat.setTitle(R.string.category_user_preferences);
		root.addPreference(userPrefCat);
		
			ListPreference languageListPref = new ListPreference(this.context);
			languageListPref.setKey(LANGUAGE_LIST);
			languageListPref.setTitle(R.string.selectLanguage);
			languageListPref.setSummary(R.string.language);
			languageListPref.setDialogTitle(R.string.selectLanguage);
			
			if(entries != null && entryValues != null){
				languageListPref.setEntries(entries);
				languageListPref.setEntryValues(entryValues);
			}else{
				languageListPref.setEntries(R.array.entries_list_language_list);
				languageListPref.setEntryValues(R.array.entryvalues_list_language_list);
			}
			
			languageListPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					
					SharedPreferences phonePreferences = getSharedPreferences("com.gi.touchyBooks.phone_preferences", CoreConstants.SHARED_PREFERENCES_MODE);
					
					try {
						Language newLanguage = new Language(newValue.toString());
						SharedPreferences.Editor editor = phonePreferences.edit();
						editor.putString(LANGUAGE_LIST, newLanguage.toString());
						editor.putString(LANGUAGE_SELECTED, newLanguage.toString());

						editor.commit();
						
						TouchyBooksStorePubs.language = newLanguage;
						TouchyBooksCore.currentIsoCode = newLanguage.getIsoCode();

						TBCAnalyticsManager.sharedTBCAnalyticsManager().reportStoreLanguagesChanged(TouchyBooksStorePubs.language.getIsoCode());
					}catch(JSONException jsonEx){}
					
					return true;
				}
				
			} );
			
			userPrefCat.addPreference(languageListPref);
		
		PreferenceCategory linksPrefCat = new PreferenceCategory(this.context);
		linksPrefCat.setTitle(R.string.category_links_preferences);
		root.addPreference(linksPrefCat);
		
		PreferenceScreen promotionsPref = getPreferenceManager().createPreferenceScreen(this.context);
		promotionsPref.setIntent(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://www.android.com")));
		promotionsPref.setTitle(R.string.promotions);
		promotionsPref.setSummary(R.string.openPromotions);
		
		linksPrefCat.addPreference(promotionsPref);
		
		PreferenceCategory controlPrefCat = new PreferenceCategory(this.context);
		controlPrefCat.setTitle(R.string.category_control_preferences);
		root.addPreference(controlPrefCat);
			
			CheckBoxPreference lockStoreTogglePref = new CheckBoxPreference(this.context);
			lockStoreTogglePref.setKey(LOCK_STORE);
			lockStoreTogglePref.setTitle(R.string.parentalControl);
			lockStoreTogglePref.setSummary(R.string.toggle_pref_summary_lock_store);
			controlPrefCat.addPreference(lockStoreTogglePref);
			
			PreferenceScreen serverSync = getPreferenceManager().createPreferenceScreen(this.context);
			serverSync.setTitle(R.string.pref_title_server_sync);
			serverSync.setSummary(R.string.pref_summary_server_sync);
			
			serverSync.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener(){
				
				public boolean onPreferenceClick(Preference preference) {
					
					new SyncShelfWithServer().execute();
					
					return false;
				}
				
			} );
			
			controlPrefCat.addPreference(serverSync);
			
			this.retoringTransactions = getPreferenceManager().createPreferenceScreen(this.context);
			this.retoringTransactions.setTitle(R.string.pref_title_restoring_transactions);
			this.retoringTransactions.setSummary(R.string.pref_summary_restoring_transactions);
			
			
			this.retoringTransactions.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener(){
				public boolean onPreferenceClick(Preference preference) {
					
					// At most once a day: clear the market sync state so transactions get restored again
					if(allowForcedRestoringTransactions()){
						SharedPreferences sharedPreferences = getApplication().getSharedPreferences("Resoring_Transactions_Preferences", 0);
						
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.remove("market_sync");
						edit.remove("market_sync_running");
						edit.remove("restoring_notify_ids");
						
						edit.putLong("last_market_sync_running", System.currentTimeMillis());
						
						edit.commit();
					}
					
					retoringTransactions.setEnabled(false);
					
					Toast.makeText(context, R.string.pref_toast_restoring_transactions, Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			controlPrefCat.addPreference(this.retoringTransactions);
		
		PreferenceCategory infoPrefCat = new PreferenceCategory(this.context);
		infoPrefCat.setTitle(R.string.touchybooksInfo);
		root.addPreference(infoPrefCat);
			
			PreferenceScreen idInstallation = getPreferenceManager().createPreferenceScreen(this.context);
			idInstallation.setTitle(R.string.installationId);
			idInstallation.setSummary(TouchyBooksCore.userId);
			idInstallation.setEnabled(false);
			idInstallation.setSelectable(false);
			
			infoPrefCat.addPreference(idInstallation);
			
			
			PreferenceScreen storeVersion = getPreferenceManager().createPreferenceScreen(this.context);
			storeVersion.setTitle(R.string.clientVersion);
			storeVersion.setSummary(TouchyBooksCore.touchyBooksVersion);
			
			storeVersion.setEnabled(false);
			storeVersion.setSelectable(false);
			
			infoPrefCat.addPreference(storeVersion);
			
			PreferenceScreen engineVersion = getPreferenceManager().createPreferenceScreen(this.context);
			engineVersion.setTitle(R.string.tbreaderVersion);
			engineVersion.setSummary(TouchyBooksCore.touchyBooksEngineVersion);
			
			engineVersion.setEnabled(false);
			engineVersion.setSelectable(false);
			
			infoPrefCat.addPreference(engineVersion);
			
			PreferenceScreen feedback = getPreferenceManager().createPreferenceScreen(this.context);
			feedback.setTitle(R.string.reportBug);
			feedback.setIntent(new Intent(this.context, ReportProblem.class));
			
			infoPrefCat.addPreference(feedback);
		
        
        return root;
    }
	
	@SuppressWarnings("deprecation") 
	protected void showCustomDialog(int id){
		showDialog(id);
	}

	@SuppressWarnings("deprecation")
	protected void dismissCustomDialog(int id){
		dismissDialog(id);
	}
	
	public class GetLanguageListFromServer extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
			showCustomDialog(PROGRESS_DIALOG_LOAD_LANGUAGE_LIST);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			List<Language> languageList = new LinkedList<Language>();
			
			ICatalogService httpInterface = new CatalogService(context);
			try {
				languageList = httpInterface.getLanguages();
				
				if(languageList.size()>0){

					entries = new CharSequence[languageList.size()];
					entryValues = new CharSequence[languageList.size()];

					for(int i=0;i<languageList.size();i++){
						Language language = languageList.get(i);
						entries[i]= language.getName();
						entryValues[i]= language.toString();
					}
					
					insertLangsInSharedPrefs(cryptoSharedPreferences, languageList);
				}
				
			} catch (CatalogException e) {
				
			} catch (NoInternetConnectionException e) {
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			UserPreferences.this.dismissCustomDialog(PROGRESS_DIALOG_LOAD_LANGUAGE_LIST);
			setPreferenceScreen(createPreferenceHierarchy());
			super.onPostExecute(result);
		}
		
		private void insertLangsInSharedPrefs(CryptoSharedPreferences cryptoSharedPreferences, List<Language> languageList) {
			StringBuffer langsToString = new StringBuffer();
			
			for(Language lang:languageList){
				langsToString.append(lang.toString()).append("###");
			}
			
			cryptoSharedPreferences.runEditor();
			cryptoSharedPreferences.putString("languages", langsToString.toString());
			cryptoSharedPreferences.commit();
		}

    }
	
	public class LanguageListPrefClickListener implements Preference.OnPreferenceClickListener{

		private ListPreference languageListPref;
		
		public LanguageListPrefClickListener(ListPreference languageListPref) {
			super();
			this.languageListPref = languageListPref;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {

			CryptoSharedPreferences cryptoSharedPreferences = new CryptoSharedPreferences(context, "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
	        String langsString = cryptoSharedPreferences.getString("languages", null);
	        
	        LinkedList<Language> languageList = new LinkedList<Language>();
	        
			try {
				if(langsString!= null){
				    String[] langsStringArray = langsString.split("###");

				    for(String lang:langsStringArray){
						if(!lang.trim().equals(""))
					 		languageList.add(new Language(lang));
				    }
				}else{
					languageList.add(new Language("{\"iso_code\":\"en\",\"name\":\"English\"}"));
				}
				
				CharSequence[] entries = new CharSequence[languageList.size()]; 
				CharSequence[] entryValues = new CharSequence[languageList.size()];
				
				for(int i=0;i<languageList.size();i++){
					Language language = languageList.get(i);
					entries[i]= language.getName();
					entryValues[i]= language.getIsoCode() + "###" + language.getName();
				}
				
				this.languageListPref.setEntries(entries);
			    this.languageListPref.setEntryValues(entryValues);
			} catch (JSONException e) {}
			
			return false;
			
		}
		
	}
	
	public class DownloadErrorReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Long downloadId = intent.getExtras().getLong("publicationId");
			
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Descarga erronea de " + downloadId);
			
			OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), downloadId, 7);
		}
	}
	
	public class DownloadFinishedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Long downloadId = intent.getExtras().getLong("publicationId");
			
			LogUtility.i("TouchyBooksStore", LOG_PREFIX, "Descarga completada de " + downloadId);
			
			OrderQuery.updateStatus(touchyBooksDatabase.getMDb(), downloadId, 3);
		}
	}
	
	public class SyncShelfWithServer extends AsyncTask<Void, Void, Integer> {

		protected void onPreExecute() {
			showCustomDialog(PROGRESS_DIALOG_SERVER_SYNC);
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			
			CryptoSharedPreferences cryptoSharedPreferences = new CryptoSharedPreferences(context, "Shared_Preferences", CoreConstants.SHARED_PREFERENCES_MODE);
			
			try{
				JSONObject jsonUserDeviceId = Utilities.getRootElement(cryptoSharedPreferences.getString("user_device_id", ""));
				JSONObject jsonUser = Utilities.getRootElement(cryptoSharedPreferences.getString("user", ""));
				Login login = new Login(jsonUserDeviceId,jsonUser);
			
				UsersService usersService = new UsersService(context);
				
				Orders orders = usersService.getPublicationsOrdered(login, CoreConstants.getUserDeviceType());
				
				
				
				Cursor cursor = OrderQuery.fetchAll(touchyBooksDatabase.getMDb());
				HashMap<Long, Integer> downloadedOrders = new HashMap<Long, Integer>();
				try{
					int orderIdColumn = cursor.getColumnIndexOrThrow("_id");
					int orderStatusColumn = cursor.getColumnIndexOrThrow("status");
					while(!cursor.isAfterLast()){
						long orderId = cursor.getLong(orderIdColumn);
						int orderStatus = cursor.getInt(orderStatusColumn);
						downloadedOrders.put(orderId, orderStatus);
						cursor.moveToNext();
					}
				}finally{
					cursor.close();
				}
				
				// Orders already stored locally keep their status and get their data refreshed; new ones are inserted
				for(Order order:orders.getOrdersList()){
					long orderId = order.getPublication().getId();
					if(downloadedOrders.containsKey(orderId)){
						order.getPublication().setStatus(downloadedOrders.get(orderId));
						
						ContentValues args = new ContentValues();
						args.put("_id", order.getPublication().getId());
						args.put("name", order.getPublication().getName());
						args.put("language", order.getPublication().getLanguage());
						args.put("marketId", order.getPublication().getAppleId());
						args.put("price", order.getPublication().getPrice());
						args.put("cover", order.getPublication().getCover());
						args.put("version", order.getPublication().getVersion());
						args.put("orderDate", order.getDate()!= null ? order.getDate().getTime() : null);
						args.put("description", order.getPublication().getDescription());
						args.put("userRating", order.getPublication().getUserRating());
						args.put("md5", order.getPublication().getMd5());
						args.put("orderType", order.getPublication().getOrderType());
						
						OrderQuery.update(touchyBooksDatabase.getMDb(), order.getPublication().getId(), args, context);
					}else{
						order.getPublication().setStatus(1);
						OrderQuery.insert(touchyBooksDatabase.getMDb(), order, context);
					}
				}
				return -1;
			}catch(JSONException jsonEx){
				return 0;
			} catch (UsersException e) {
				return 0;
			} catch (NoInternetConnectionException e) {
				return 0;
			} catch (InsertException e) {
				return 0;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			UserPreferences.this.dismissCustomDialog(PROGRESS_DIALOG_SERVER_SYNC);
			switch(result){
			case -1:
						
			break;
			}
			super.onPostExecute(result);
		}

    }
	
}
