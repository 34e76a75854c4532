/*
 * Builds the store's tabbed screen. onCreate adds five tabs, each backed by its own activity
 * through an Intent, and chooses phone or tablet activities for the last two. It logs tab
 * switches, routes every tab click through the shared locked-click listener, and then opens the
 * first tab. Results that return to this activity are split by the visible tab: for the first
 * three tabs they are parked in public static fields for other code to read, while the remaining
 * tabs handle a publication-detail result here by starting a download and then closing the
 * database.
 */
package com.gi.touchyBooks.store;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.gi.androidmarket.billing.market.ResponseHandler;
import com.gi.androidutilities.gui.CustomTabLockedClickListener;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.androidutilities.util.system.SystemUtility;
import com.gi.touchyBooks.core.R;
import com.gi.touchyBooks.core.billing.market.bg.TBBackgroundPurchaseObserver;
import com.gi.touchyBooks.core.download.DownloadManager;
import com.gi.touchyBooks.core.exception.DownloadServiceBindingException;
import com.gi.touchyBooks.core.exception.DownloadUrlException;
import com.gi.touchyBooks.core.exception.NotEnoughMemorySpaceException;
import com.gi.touchyBooks.core.gui.OnStoreTabItemsLockedClickListener;
import com.gi.touchyBooks.db.TouchyBooksDatabase;

public class TouchyBooksStoreTabs extends TabActivity {
	
	/**
	 * Holds this activity so the database, download and toast calls in onActivityResult have a
	 * context.
	 */
	private Context context;
	
	private static final String LOG_STORE = "TouchyBooksStore";

	private static final String LOG_PREFIX = TouchyBooksStoreTabs.class
			.getSimpleName();

	/**
	 * Request code matched by the outer switch in onActivityResult.
	 */
	public static final int ACTIVITY_PUBLICATION_DETAIL = 1;
	/**
	 * Static, so the last stored result is shared across instances and stays set until it is
	 * overwritten; onActivityResult fills these only while tab index 0 to 2 is showing.
	 */
	public static Integer requestCode;
	public static Integer resultCode;
	public static Intent data;
	public static Boolean commingFromMotor;

	private TabHost mTabHost;

	/**
	 * Tags are the tab ids passed to onTabChanged; tabs are added in this order, so tag "1" is
	 * index 0.
	 */
	private static final String TAB_TAG_1 = "1";
	private static final String TAB_TAG_2 = "2";
	private static final String TAB_TAG_3 = "3";
	private static final String TAB_TAG_4 = "4";
	private static final String TAB_TAG_5 = "5";
	
	/**
	 * Static, so it is cleared in onCreate to drop any value left from an earlier instance; here
	 * it is only read by the log in onPostResume.
	 */
	public static Long samplePubId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_tabs);		
		
		context = this;
		samplePubId = null;

		// Must run before any setupTab call, because setupTab uses mTabHost.
		setupTabHost();

		setupTab(TAB_TAG_1, new TextView(this), R.string.featuredSectionName,
				R.drawable.store_tab_bg_feat_pubs_selector,
				TouchyBooksStoreFeatured.class);
		setupTab(TAB_TAG_2, new TextView(this), R.string.topSectionName,
				R.drawable.store_tab_bg_top_pubs_selector,
				TouchyBooksStoreTop.class);
		setupTab(TAB_TAG_3, new TextView(this), R.string.searchSectionName,
				R.drawable.store_tab_bg_search_selector,
				TouchyBooksStoreSearch.class);
		// Only the activity classes of tabs 4 and 5 depend on the device type; their tags, labels
		// and icons are the same either way.
		if (SystemUtility.isVersionTablet()){
			setupTab(TAB_TAG_4, new TextView(this),
					R.string.keepInTouchSectionName,
					R.drawable.store_tab_bg_newsletter_selector,
					FollowUsTablet.class);
			setupTab(TAB_TAG_5, new TextView(this), R.string.settingsSectionName,
					R.drawable.store_tab_bg_settings_selector,
					UserPreferencesTablet.class);
		} else {
			setupTab(TAB_TAG_4, new TextView(this),
					R.string.keepInTouchSectionName,
					R.drawable.store_tab_bg_newsletter_selector,
					FollowUsPhone.class);
			setupTab(TAB_TAG_5, new TextView(this), R.string.settingsSectionName,
					R.drawable.store_tab_bg_settings_selector,
					UserPreferences.class);
		}
	

		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (TAB_TAG_1.equals(tabId)) {
					LogUtility.d(LOG_STORE, LOG_PREFIX,
							"Entrando en featured");

				}
				if (TAB_TAG_2.equals(tabId)) {
					LogUtility
							.d(LOG_STORE, LOG_PREFIX, "Entrando en top");
				}

				if (TAB_TAG_3.equals(tabId)) {
					LogUtility.d(LOG_STORE, LOG_PREFIX,
							"Entrando en search");
				}
				if (TAB_TAG_4.equals(tabId)) {
					LogUtility.d(LOG_STORE, LOG_PREFIX,
							"Entrando en contact");
				}
				if (TAB_TAG_5.equals(tabId)) {
					LogUtility.d(LOG_STORE, LOG_PREFIX,
							"Entrando en settings");
				}

			}
		});
		
		// Runs after all tabs are added, so the loop covers all five indicators. Each listener is
		// built with its tab index and registered with the shared singleton, and the object that
		// addCustomTabListener returns becomes the click handler.
		for (int i=0; i<mTabHost.getTabWidget().getChildCount(); i++){
			mTabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(
					OnStoreTabItemsLockedClickListener.getInstance().addCustomTabListener(new CustomTabLockedClickListener(mTabHost, i))
				);
		}


		mTabHost.setCurrentTab(0);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		LogUtility.d(LOG_STORE, LOG_PREFIX,
				"OnPostResume"+(samplePubId != null? samplePubId : ""));
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Registers the background purchase observer on every returned result, before the tab
		// check.
		ResponseHandler.register(TBBackgroundPurchaseObserver.getInstance());

		// Indices 0 to 2 are featured, top and search, which receive the result only through the
		// static fields. Indices 3 and 4 are handled in the else branch.
		if(mTabHost.getCurrentTab() <= 2) {
			// store the result in the static fields
			TouchyBooksStoreTabs.requestCode = requestCode;
			TouchyBooksStoreTabs.resultCode = resultCode;
			TouchyBooksStoreTabs.data = data;
		} else {
			TouchyBooksDatabase touchyBooksDatabase = TouchyBooksDatabase
					.getInstance(context);
	
			switch (requestCode) {
	
			case ACTIVITY_PUBLICATION_DETAIL:
				switch (resultCode) {
				case Activity.RESULT_OK:
					data.getLongExtra("publicationId", -1);
	
					break;
	
				// Result codes 1 and 2 both start a download. RESULT_OK is -1, so it never reaches
				// this case.
				case 1:
				case 2:
					// Defaults to -1 when the extra is absent.
					long downloadPubId = data.getLongExtra("publicationId",
							-1);
					String downloadUrl = data.getStringExtra("downloadUrl");
					String downloadName = data.getStringExtra("name");
					String publicationVersion = data.getStringExtra("version");
	
					try {
						DownloadManager.bindToDownloadService(context,
								downloadPubId, publicationVersion,
								downloadUrl, downloadName, touchyBooksDatabase);
					} catch (DownloadServiceBindingException | DownloadUrlException e) {
						e.printStackTrace();
						Toast.makeText(context,
								R.string.downloadFailMessage,
								Toast.LENGTH_LONG).show();
					} catch (NotEnoughMemorySpaceException e) {
						Toast.makeText(context,
								R.string.downloadFailDiskSpaceMessage,
								Toast.LENGTH_LONG).show();
					}
					break;
	
				}
				break;
	
			}
	
			// Sits outside the switch, so the database is closed whatever the request or result
			// code was.
			if (touchyBooksDatabase != null && !touchyBooksDatabase.isClosed()) {
				touchyBooksDatabase.close();
			}
			
		}
	}

	/** Set up the host where the tabs are allocated */
	private void setupTabHost() {
		// TabActivity expects the host under android.R.id.tabhost, and setup() must run before
		// addTab.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
	}

	/** Add a tab to TabHost by tab with tag, title and layout */
	private void setupTab(String tag, final View view, final Integer resIdText,
			final Integer resIdLayout, Class<?> activity) {
		// The indicator is a custom layout with an icon and a label, not the default tab title.
		View tabview = createTabView(mTabHost.getContext(), resIdText,
				resIdLayout);

		TabSpec setContent;

		// With an activity class the tab hosts that activity; with none, the passed view itself
		// becomes the tab content.
		if (activity != null) {
			setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
					.setContent(new Intent(this, activity));
		} else {
			setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
					.setContent(new TabContentFactory() {
						@Override
						public View createTabContent(String tag) {
							return view;
						}
					});
		}
		mTabHost.addTab(setContent);
	}

	private static View createTabView(Context context,
			final Integer resIdText, final Integer resIdLayout) {
		// Inflated with no parent, because TabSpec.setIndicator attaches the view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.store_tabs_bg, null);

		ImageView icono = (ImageView) view.findViewById(R.id.store_tab_ic);
		icono.setImageResource(resIdLayout);

		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(resIdText);

		return view;
	}
}
