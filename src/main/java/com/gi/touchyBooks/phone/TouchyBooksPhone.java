package com.gi.touchyBooks.phone;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.gi.androidmarket.billing.market.ResponseHandler;
import com.gi.androidutilities.gui.CustomTabLockedClickListener;
import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.core.IDestroyable;
import com.gi.touchyBooks.core.TouchyBooksCache;
import com.gi.touchyBooks.core.billing.market.bg.TBBackgroundPurchaseObserver;
import com.gi.touchyBooks.core.gui.OnPhoneTabItemsLockedClickListener;
import com.gi.touchyBooks.core.services.DownloadService;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.shelf.TouchyBooksShelf;
import com.gi.touchyBooks.shelf.launch.TouchyBooksLauncherApp;
import com.gi.touchyBooks.store.TouchyBooksStore;
import com.gi.touchyBooks.store.TouchyBooksStoreTabs;

/**
 * Tab host holding the store tab, numTransparentTabs disabled spacer tabs, and then the shelf tab.
 */
public class TouchyBooksPhone extends TabActivity  implements IDestroyable {

	public static final String LOG_PREFIX = "TouchyBooksPhone";
    private static final String TAG_SHELF = "shelf";
    private static final String TAG_STORE = "store";
    public static final String TAG = "TouchyBooksPhone";
    private TabHost tabHost;
    

    private Context context;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        context = this;
        
        //we register the destroyable object so we can delete images from memory
        TouchyBooksCache.getInstance().getDestroyables().add(this);
        
        //we init the database
        TouchyBooksDatabase.getInstance(context);
    	
    	// The observer is created here with a Handler bound to the UI thread; onResume registers
    	// it again through the no-argument getInstance().
    	ResponseHandler.register(TBBackgroundPurchaseObserver.getInstance(this,new Handler()));

        setupTabHost();

        // we use the statics that can be seen in the code, to set the resources do in this way, every time we have to build another tab,
        // we can put the resources in it.
        
        TouchyBooksCache.tabHost = this.tabHost;
        
        // Falls back to a single spacer tab when the resource cannot be read as an integer.
        int numTransparentTabs = 1;
        try {
        	numTransparentTabs = getResources().getInteger(R.integer.main_tabs_number);
        } catch (NumberFormatException e)  {
        	numTransparentTabs = 1;
        }
        
        // Order matters: store is index 0, spacers are 1..n and shelf is n+1. The disable loop and
        // setCurrentTab(0) rely on this. Example: n=2 gives store 0, spacers 1-2, shelf 3.
        setupTab(TAG_STORE, R.string.bookstore, TouchyBooksStoreTabs.class, R.layout.tab_bg_store);
        //we check the number of transparent tabs that we are going to put in the unique tab widget
        for (int i=0; i<numTransparentTabs; i++) {
        	// All spacers share the tag "center" and have no label.
        	setupTab("center", null, TouchyBooksStore.class, R.layout.tabs_bg);	
        }
        setupTab(TAG_SHELF, R.string.myBooks, TouchyBooksShelf.class, R.layout.tab_bg_shelf);

      //we disabled the tabs that don't do anything.
        for (int i=0; i<numTransparentTabs; i++)  {
        	// i+1 skips the store tab at index 0.
        	tabHost.getTabWidget().getChildTabViewAt(i+1).setEnabled(false);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if(TAG_STORE.equals(tabId)){
					LogUtility.d("TouchyBooksStore",LOG_PREFIX,"Entrando en store");
				}
				if(TAG_SHELF.equals(tabId)){
					LogUtility.d("TouchyBooksStore",LOG_PREFIX,"Entrando en shelf");
				}
			}
		});
        
        //we put the click lock for each tab widget
        for(int i = 0; i< tabHost.getTabWidget().getChildCount(); i++) {
        	// Every tab view, spacers included, gets a listener that is registered with
        	// OnPhoneTabItemsLockedClickListener.
        	tabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(
        			OnPhoneTabItemsLockedClickListener.getInstance().addCustomTabListener(
        					new CustomTabLockedClickListener(
        							tabHost, i)));
        }
        tabHost.setCurrentTab(0);
        
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     * 
     * When the activity resumes we draw the background if there is one.
     */
    public void onResume() {
    	super.onResume();
    	LogUtility.i(LOG_PREFIX, LOG_PREFIX, "onResume de las pestañas");
    	LogUtility.i(LOG_PREFIX, LOG_PREFIX, "Limpiamos la memoria procedente del motor");
		// Engine memory is cleared each time the tabs come back into view.
		TouchyBooksLauncherApp.clearMemory();
		LogUtility.i(LOG_PREFIX, LOG_PREFIX, "Cargamos el fondo y las pestañas");
    	// We put the tabhost background.
		
		tabHost.setBackgroundResource(R.drawable.featured_background);
		// The backgrounds set here are the ones destroy() makes transparent, so they are restored
		// on every resume.
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		if (tabWidget != null) {
			tabWidget.setBackgroundResource(R.drawable.tabhost_bg);
		}
		ResponseHandler.register(TBBackgroundPurchaseObserver.getInstance());
    }
    
    public void onPause() {
    	super.onPause();
    }
    
    public void onStop() {
    	LogUtility.i(LOG_PREFIX, LOG_PREFIX, "onStop de las pestañas");
    	super.onStop();
    }
    
    public void onDestroy() {
    	LogUtility.i(LOG_PREFIX, LOG_PREFIX, "onDestroy de las pestañas");
    	
    	// Closes the shared database and stops DownloadService when the tab host goes away.
    	TouchyBooksDatabase mDbHelper = TouchyBooksDatabase.getInstance(context);
    	if (mDbHelper != null) {
    		mDbHelper.close();
    	}
    	Intent intent = new Intent(context, DownloadService.class);
    	boolean stopped = stopService(intent);
    	LogUtility.i(LOG_PREFIX, LOG_PREFIX, "Intentando para el servicio -> " + stopped);
		super.onDestroy();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                LogUtility.d(LOG_PREFIX, LOG_PREFIX, "Volviendo de un cuento");
                // Get what was selected
                switch(resultCode) {
                    case Activity.RESULT_OK:
                    	LogUtility.d(LOG_PREFIX, LOG_PREFIX, "Mostrando detalles de un cuento");
                    	// Get the preview publication and set the selected tab to the Store.
                    	TouchyBooksStoreTabs.samplePubId = data.getLongExtra("result_data_publication_id", -1);
                    	TouchyBooksStoreTabs.commingFromMotor = false;
                    	// Switches to the store tab at index 0 to show the preview.
                    	tabHost.setCurrentTab(0);
                        break;
                    case Activity.RESULT_CANCELED:
                    	LogUtility.d(LOG_PREFIX, LOG_PREFIX, "Regresando a la estantería");
                    	// Return to shelf.
                        break;
                }
                break;
        }
    }
    
    /**
     * IDestroyable hook registered in onCreate; it clears the tab backgrounds, which onResume sets
     * again.
     */
    public void destroy() {
    	//we set the tabs to transparent to aboid scren flicking of the listview in the tabs.
    	LogUtility.i(LOG_PREFIX, LOG_PREFIX, "Destruyendo elementos de la memoria de las pestañas");
    	// We put the tabhost background.
		tabHost.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		if (tabWidget != null) {
			tabWidget.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}
	}

	public boolean isEraseable() {
		return false;
	}
    
	private void setupTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
	}
    
	private void setupTab(String tag, Integer residText, Class<?> tabActivity, Integer residLayout) {
		View tabview = createTabView(tabHost.getContext(), residText, residLayout);
		TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(new Intent(context, tabActivity));
		tabHost.addTab(setContent);
	}

	private static View createTabView(Context context, Integer text, Integer residLayout) {
		View view = LayoutInflater.from(context).inflate(residLayout, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		// A null text gives an empty label, which is what the spacer tabs use.
		if (text != null)
			tv.setText(text);
		else
			tv.setText("");
		return view;
	}
}
