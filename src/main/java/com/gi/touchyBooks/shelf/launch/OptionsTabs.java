/*
 * Builds a six-tab options screen on a TabHost, where each tab's content is an Activity started by
 * intent and its indicator is inflated from a layout with an icon and a label. onCreate reads the
 * intent extras into fields, some of them static, then adds the tabs in index order and adjusts
 * each by position: rate and scenes may be greyed out, while effects, exit and back react to a tap
 * on their icon instead of switching tab. Tab switches go through OnTabChangedListenerMine, which
 * turns a tab tag into a content position via orderIndex and slides the incoming and outgoing
 * content views. onStop runs cleanUp on the shared innerCache.
 */
package com.gi.touchyBooks.shelf.launch;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.gi.androidutilities.util.log.LogUtility;
import com.gi.touchyBooks.core.IDestroyable;
import com.gi.touchyBooks.shelf.R;
import com.gi.touchybooksmotor.managers.GISoundManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

@SuppressWarnings("rawtypes")
public class OptionsTabs extends TabActivity
{
	
	/**
	 * Dialog id passed to showDialog, handled in onCreateDialog and closed with dismissDialog.
	 */
	private static final int ALERT_DIALOG_EXIT = 0;
	
	//**********************************
	private static final int INDEX_PUNTUAR = 0; 
	/**
	 * Each index is a tab position and selects the same entry in TABS_NAMES, namesID, classID and
	 * drawableID, so the arrays must stay in this order; MAX_INDEX is the tab count.
	 */
	private static final int INDEX_ESCENAS = 1;
	private static final int INDEX_EFECTOS = 2;
	private static final int INDEX_AYUDA   = 3;
	private static final int INDEX_SALIR   = 4; 
	private static final int INDEX_VOLVER   = 5;
	private static final int MAX_INDEX   = 6;
	
	private static final int FIRST_TAB_INDEX = 0;
	/**
	 * Content position of the tab now shown; onTabChanged reads it to find the outgoing view
	 * before overwriting it.
	 */
	int currentTabIndex;
	
	/**
	 * Tab tags, filled by initTabNames; they come back as the argument of onTabChanged and are the
	 * keys of orderIndex.
	 */
	private String [] TABS_NAMES;
	
	private final int [] namesID = 
	{
		R.string.rateButtonText,
		R.string.menuScenes,
		R.string.menuEffectsON,
		R.string.menuHelp,		
		R.string.menuExit,
		R.string.back
	};
	
	/**
	 * Activity started as each tab's content; exit and back reuse Vote, and their tab views are
	 * made unclickable in onCreate so their icon listeners handle taps.
	 */
	private final Class [] classID = 
	{
		Vote.class, //votar
		Scenes.class, //escenas 
		Effects.class, //efectos 
		Help.class, //ayuda 
		Vote.class, //salir 
		Vote.class //volver 
	};
	
	/**
	 * Initial icon per tab; the effects icon is replaced at once by switchSoundEffectsIndicator to
	 * match the sound state.
	 */
	private final int [] drawableID = 
	{
		R.drawable.options_tabs_ic_selector_vote,
		R.drawable.options_tabs_ic_selector_scenes,
		R.drawable.options_tabs_ic_selector_sound_effects_on,
		R.drawable.options_tabs_ic_selector_help,
		R.drawable.options_tabs_ic_selector_exit,
		R.drawable.options_tabs_ic_selector_back
	};
	
	
	
	//*****************************

	public static final String LOG_PREFIX = "TouchyBooksPhone";
	
	/**
	 * This activity; used to build the tab intents and cast back to Activity to finish it.
	 */
	private Context context;
	private TabHost tabHost;

	//Cache de elementos que se liberan al parar la actividad.
	public static LinkedList<IDestroyable> innerCache;
	
	//Identificador de publicación para el libro elegido.
	public static Long publicationId;

	/**
	 * True unless the is_demo extra is present and false, because the default passed to
	 * getBooleanExtra is true.
	 */
	private boolean isSample;
	public static String externalStoragePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.options);
		
		context = this;
		
		// Static, so every onCreate replaces the list that cleanUp works on.
		innerCache = new LinkedList<IDestroyable>();
		
		//Se le indica si se trata de un libro muestra o no, para saber si se muestran escenas o no
		this.isSample = this.getIntent ().getBooleanExtra("is_demo",true);
		
		// The -1 default marks a missing extra, and any negative id is then stored as null.
		publicationId = getIntent().getLongExtra("publicationId", -1L);

		if (publicationId < 0L)
			publicationId = null;
		
		// Null when the caller sends no externalStoragePath extra.
		externalStoragePath = getIntent().getStringExtra("externalStoragePath");
		
		//El tabhost es el componente que distribuye las pestañas de opciones.
		tabHost = getTabHost();
		
		// Must run before the loop, which iterates over TABS_NAMES.
		initTabNames();
		
		for(int i = 0; i < TABS_NAMES.length; i++)
		{
			// Adds tab i first, so getChildTabViewAt(i) below returns its indicator view.
			setupTab(TABS_NAMES[i], namesID[i], classID[i], drawableID[i]);
			
			View childTab = tabHost.getTabWidget().getChildTabViewAt(i);
			switch(i)
			{
			case INDEX_PUNTUAR:
				// Sample books hide the rate content and grey out its tab.
				if (isSample)
				{
					//Ponemos la pantalla de vote para que no se vea
					tabHost.getTabContentView().getChildAt(i).setVisibility(View.GONE);
					//Ponemos el vote del tabLayout grisáceo para que sea inutil
					setEnable(false, childTab);
				}
				break;
			case INDEX_ESCENAS:
				// thereIsScenes is false for samples, so the scenes tab is greyed out then too.
				if (!thereIsScenes())
				{
					//Pones el icono de escenas en gris...
					setEnable(false, childTab);
				}
				break;
			case INDEX_EFECTOS:
				// Sets icon and label to the current sound state before any tap.
				switchSoundEffectsIndicator(childTab);
				
				((ImageView)childTab.findViewById(R.id.tabsImage)).setClickable(true);
				((ImageView)childTab.findViewById(R.id.tabsImage)).setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// Each setting is negated separately, while the indicator shows only the
						// background-music state.
						GISoundManager.sharedSoundManager().enableBgMusic(!GISoundManager.sharedSoundManager().isBgMusicEnabled());
						GISoundManager.sharedSoundManager().enableSoundsEffects(!GISoundManager.sharedSoundManager().isFxEnabled());

						switchSoundEffectsIndicator(childTab);
					}
				});
				
				// With the tab view unclickable, only a tap on the icon reacts and the effects tab
				// is never selected.
				tabHost.getTabWidget().getChildTabViewAt(i).setClickable(false);
				break;
			case INDEX_SALIR:
				ImageView tabImage = ((ImageView)tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsImage)); 
				tabImage.setClickable(true);
				tabImage.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// The first call builds the dialog through onCreateDialog; later calls
						// reuse it.
						showDialog(ALERT_DIALOG_EXIT);
					}
				});
				
				tabHost.getTabWidget().getChildTabViewAt(i).setClickable(false);
				break;
			case INDEX_VOLVER:
				ImageView tabImage2 = ((ImageView)tabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabsImage)); 
				tabImage2.setClickable(true);
				tabImage2.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						((Activity)context).finish();
					}
				});

				tabHost.getTabWidget().getChildTabViewAt(i).setClickable(false);
				break;
			}
		}
		
		//Se empieza en la primera pestaña que es la de puntuar.
		currentTabIndex = FIRST_TAB_INDEX;
		//la ponemos la primera que aparezca
		tabHost.setCurrentTab(currentTabIndex);
		
		// The tab bar drops from one height above to its place with a bounce over 1000 ms, and the
		// first content rises from one height below, 500 ms later.
		animateUpDown(tabHost.getTabWidget(), false, true, android.R.anim.bounce_interpolator, 1000, 0);
		animateUpDown(tabHost.getTabContentView().getChildAt(currentTabIndex), true, true, android.R.anim.accelerate_decelerate_interpolator, 500, 500);
		
		// Installed after the first tab is selected, so that selection does not go through
		// onTabChanged.
		tabHost.setOnTabChangedListener(new OnTabChangedListenerMine());
		
		//iniciamos el orderIndex.
		orderIndex = new HashMap<String, Integer>();
		// Registers the first tab's tag so it gets index 0, matching currentTabIndex.
		getTabIndex(TABS_NAMES[currentTabIndex]);
	}
	

	/**
	 * Maps tab tags to content positions; only tags that have been selected get an entry.
	 */
	private HashMap<String, Integer> orderIndex;

	/**
	 * Devuelve el indice asignado a la pestaña, asignandole el siguiente libre si aun no tenia.
	 */
	private int getTabIndex(String index_name) 
	{
		Integer actualTabIndex = orderIndex.get(index_name);
		if (actualTabIndex==null)
		{
			// The map size before insertion is the next free number: after votar=0, opening ayuda
			// and then escenas gives ayuda 1 and escenas 2.
			actualTabIndex = orderIndex.size();
			orderIndex.put(index_name, actualTabIndex);
		}
		return actualTabIndex;
	}
	
	/**
	 * The tags are only identifiers; they are not shown, since the labels come from namesID.
	 */
	private void initTabNames()
	{
		TABS_NAMES = new String[ MAX_INDEX ];
		TABS_NAMES[INDEX_PUNTUAR] = "votar";
		TABS_NAMES[INDEX_ESCENAS] = "escenas";
		TABS_NAMES[INDEX_EFECTOS] = "enfectos_sonido";
		TABS_NAMES[INDEX_AYUDA] = "ayuda";
		TABS_NAMES[INDEX_SALIR] = "salir";
		TABS_NAMES[INDEX_VOLVER] = "volver";
		
	}

	public class OnTabChangedListenerMine implements TabHost.OnTabChangeListener
	{
		public void onTabChanged(String index_name) 
		{
			// The position used for the new tab's content, taken from orderIndex in first-seen
			// order, not the tab's place in the bar.
			int newTabIndex = getTabIndex(index_name);
			
			// getChildAt returns null for a missing position, so each animation is guarded; the
			// incoming view rises from below after 250 ms.
			View view = tabHost.getTabContentView().getChildAt(newTabIndex);
			if (view!=null)
				//pestaña entrante
				animateUpDown(view, true, true, android.R.anim.accelerate_decelerate_interpolator, 500, 250);
			
			// The outgoing view slides up out of sight at once, so the two moves overlap.
			view = tabHost.getTabContentView().getChildAt(currentTabIndex);		
			if (view!=null)
				//pestaña saliente
				animateUpDown(view, true, false, android.R.anim.accelerate_decelerate_interpolator, 500, 0);
			
			// Must come after the outgoing lookup, which still needs the old position.
			currentTabIndex = newTabIndex;
		}
	}
	
	/**
	 * Moves the view vertically in multiples of its own height. Entering ends at 0 and starts at 1
	 * when up or -1 when down; leaving starts at 0 and ends on the opposite side, e.g. up and
	 * leaving goes 0 to -1.
	 */
	private void animateUpDown(View view, 
							   boolean up,
							   boolean entrarEnPantalla, 
							   int interpolator,
							   int time_millis, 
							   int offset)
	{
		int firstY = -1;
		
		
		if (up)
			firstY = 1;
		
		int lastY;
		if (entrarEnPantalla)
		{
			lastY = 0;
		}
		else
		{
			lastY = -firstY;
			firstY = 0;
		}
		
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 
				0.0f,
				Animation.RELATIVE_TO_SELF, 
				0.0f,
				Animation.RELATIVE_TO_SELF,
				firstY, 
				Animation.RELATIVE_TO_SELF,
				lastY);
		
		animation.setDuration(time_millis);
		animation.setInterpolator(view.getContext(), interpolator);
		animation.setStartOffset(offset);
		
		view.startAnimation(animation);
	}

	/**
	 * False for samples; otherwise the screenshot directory must exist and list at least one
	 * entry, and a null listFiles result (not a directory or an I/O error) counts as none.
	 */
	private boolean thereIsScenes()
	{
		boolean thereIsScenes = (!isSample);
		
		if (thereIsScenes)
		{
			File fileScreenShoots = Scenes.getScreenShootFile();
			
			thereIsScenes = fileScreenShoots.exists();
			
			if (thereIsScenes)
			{
				File[] files = fileScreenShoots.listFiles();
				
				if (files!=null)
				{
					thereIsScenes = files.length>0;
				}
				else
				{
					thereIsScenes = false;
				}
			}
		}
		
		return thereIsScenes;
	}

	/**
	 * Disables the tab view whatever b is, and fades it to half opacity over 100 ms; setFillAfter
	 * keeps the faded look once the animation ends.
	 */
	private void setEnable(boolean b, View childTab)
	{
		childTab.setEnabled(false);

		Animation anim = new AlphaAnimation(1.0f, 0.5f);
		anim.setDuration(100);    
		anim.setFillAfter(true);  

		childTab.startAnimation(anim);
	}

	/**
	 * Picks the on or off icon and label from the background-music flag alone.
	 */
	private void switchSoundEffectsIndicator(View childTab)
	{
		if (GISoundManager.sharedSoundManager().isBgMusicEnabled())
		{
			((ImageView)childTab.findViewById(R.id.tabsImage)).setImageResource(R.drawable.options_tabs_ic_selector_sound_effects_on);
			((TextView)childTab.findViewById(R.id.tabsText)).setText(R.string.menuEffectsON);
		}
		else
		{
			((ImageView)childTab.findViewById(R.id.tabsImage)).setImageResource(R.drawable.options_tabs_ic_selector_sound_effects_off);
			((TextView)childTab.findViewById(R.id.tabsText)).setText(R.string.menuEffectsOFF);
		}
	}
	

	//Sobreescribimos el onStop de esta clase, con el cual nos aseguramos que al dejar de poder interactuar, se liberan las caches.
	@Override
	public void onStop()
	{
		LogUtility.i("TouchyBooksLauncherApp", LOG_PREFIX,"onStop de las pestañas");
		
		// Runs on every stop, not only on destroy, so cached objects are released whenever the
		// screen stops.
		cleanUp();
		
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		LogUtility.i("TouchyBooksLauncherApp", LOG_PREFIX,"onDestroy de las pestañas");
		
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch(id)
		{
			case ALERT_DIALOG_EXIT:
				// Full-screen translucent dialog; Yes and No share one listener type, which tells
				// them apart by view id.
				dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.dialog_exit);
				
				LinearLayout linearLayoutYes = (LinearLayout) dialog.findViewById(R.id.LinearLayoutDialogExitYes);
				LinearLayout linearLayoutNo  = (LinearLayout) dialog.findViewById(R.id.LinearLayoutDialogExitNo);
				
				linearLayoutYes.setOnClickListener(new OnClickListenerDialogExit());
				linearLayoutNo.setOnClickListener(new OnClickListenerDialogExit());
				
				// Not cancelable, so the back key does not close it and only Yes or No dismiss it.
				dialog.setCancelable(false);
				break;
				
			default:
				// Any other id falls back to the Activity default.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The tag identifies the tab, the label and icon build its indicator view, and the intent
	 * starts tabActivity as its content.
	 */
	private void setupTab(	final String tag, 
								final Integer residText, 
								final Class<?> tabActivity, 
								final Integer residLayout)
								
	{
		final View tabview = createTabView(tabHost.getContext(), residText, residLayout);

		TabHost.TabSpec setContent = tabHost
			.newTabSpec(tag)
			.setIndicator(tabview)
			.setContent(new Intent(context, tabActivity));
		
		tabHost.addTab(setContent);
	}

	/**
	 * With an icon id the item layout is inflated and the icon set; without one a
	 * transparent-background layout is used. A null text gives an empty label.
	 */
	private static View createTabView(final Context context, Integer text, Integer residLayout)
	{
		View view;
		
		if (residLayout!=null)//CASO DE IMAGEN
		{
			view  = LayoutInflater.from(context).inflate(R.layout.options_tabs_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.tabsImage);
			image.setImageResource(residLayout);
		    
		}
		else
		{
			view  = LayoutInflater.from(context).inflate(R.layout.options_tabs_trans_bg, null);
		}
		
		final TextView tv = (TextView) view.findViewById(R.id.tabsText);
		
		if (text!=null)
			tv.setText(text.intValue());
		else
			tv.setText("");
		return view;
	}
	
	/**
	 * Limpiamos las caches.
	 */
	public void cleanUp()
	{
		// Every entry is destroyed, but only those reporting isEraseable are removed, after the
		// loop, so the list is not changed while it is being iterated; the rest stay and are
		// destroyed again on the next stop.
		LinkedList<IDestroyable> aux = new LinkedList<IDestroyable>();
		if (innerCache!=null)
		{
			
			if (!innerCache.isEmpty()){
				for (IDestroyable des : innerCache)
				{
					des.destroy();
					if (des.isEraseable())
						aux.add(des);
				}
			}
			innerCache.removeAll(aux);
		}
	}

	
	////////////////////////////
	// I N N E R   C L A S S  //
	////////////////////////////
	private class OnClickListenerDialogExit implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Yes closes the dialog, returns result code 1 to the caller and finishes; any
			// Throwable is only printed.
			if (v.getId()==R.id.LinearLayoutDialogExitYes)
			{
				
				try
				{
					dismissDialog(ALERT_DIALOG_EXIT);
					((Activity)OptionsTabs.this.context).setResult(1); 
					((Activity)OptionsTabs.this.context).finish();
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
				
			}
			else
			{
				// No only closes the dialog and the screen stays open.
				dismissDialog(ALERT_DIALOG_EXIT);
			}
		}
	}
}
