/*
 * Abstract Android view that loads an ebook plist and runs it in the cocos2d engine. The
 * constructor resets the director, records whether resources come from assets or external storage,
 * and starts LoadbookAsyncTask. That task shows a splash dialog and parses the book off the UI
 * thread. It then waits up to two seconds for the first layout and, back on the UI thread, gives
 * the "scenes" map to the scene loader, starts the director on the scene manager's current scene
 * and fades the splash out. The book dictionary and asset flag are static, so every instance
 * shares them; end() drops the dictionary and tears down the engine singletons.
 */
package com.gi.touchybooksmotor.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gi.touchybooksmotor.R;
import com.gi.touchybooksmotor.actors.GINavigableScene;
import com.gi.touchybooksmotor.factories.GIActionFactory;
import com.gi.touchybooksmotor.factories.GIActorFactory;
import com.gi.touchybooksmotor.factories.GINodeFactory;
import com.gi.touchybooksmotor.factories.GISceneFactory;
import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.inputs.GIInputRecognizer;
import com.gi.touchybooksmotor.inputs.ShakeDispatcher;
import com.gi.touchybooksmotor.loaders.GISceneLoader;
import com.gi.touchybooksmotor.managers.GICoordinateScaler;
import com.gi.touchybooksmotor.managers.GISceneManager;
import com.gi.touchybooksmotor.managers.GISoundManager;
import com.gi.touchybooksmotor.managers.GITextManager;
import com.gi.touchybooksmotor.managers.cc2d.GIDirector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;

import org.cocos2d.Cocos2D;
import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.events.CCKeyDispatcher;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.GLResourceHelper;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.util.PoolHolder;
import org.cocos2d.utils.BufferProvider;
import org.cocos2d.utils.CCFormatter;
import org.cocos2d.utils.PlistParser;
import org.cocos2d.utils.javolution.MathLib;
import org.cocos2d.utils.javolution.TextBuilder;

public abstract class GIEbookWindow extends ShakeEnabledUIWindow implements IGIEbookWindow{
	

	private static HashMap<String, Object> data; 	// Es el plist entero del libro
	private Dialog dialogSplash;
    private boolean isSample; // si es un sample o no.
    /**
     * This is set to true by the loading constructor and is only read or changed through its
     * getter and setter.
     */
    private boolean listenToOrientationChanges;
    /**
     * This is a boxed Boolean read through auto-unboxing, so reading it before any loading
     * constructor or setInAsset has run throws NullPointerException.
     */
    private static Boolean isInAsset;
    /**
     * This is the construction timestamp; the background task stops waiting for layout 2000 ms
     * after it.
     */
    private long timeInit;
    /**
     * This is set by onLayout on the UI thread and polled by the background task to end its wait
     * early.
     */
    private boolean onLayoutFinished = false;
    static int i = 0;
	
	
	/**
	 * This constructor only calls super, so it loads no book and leaves the static dictionary and
	 * asset flag unchanged.
	 */
	public GIEbookWindow(Context context) {
		
		
		super(context);
	}
	
	
	public GIEbookWindow(Context context, final String file,final String system, final boolean isInAssets, String rootExternalStorage) throws FileNotFoundException{
		/*
		 Constructor. Reinicia el director, configura la ruta de recursos y carga el plist del libro en segundo plano.
		 
		 	@param context: Contexto de la vista
		 	@param file: nombre del plist que contiene todo el libro
		 	@param system: sistema de coordenadas
		 	@param isInAssets: Le indica si está en la carpeta assets o en external storage
		 	@param rootExternalStorage: Es el path de la carpeta en external storage; si vale null no se cambia
		 	
		 */
		super( context );
		// This clears director state left by an earlier window before the new book starts loading.
		CCDirector.destroy();
		GIDirector.end();
        setBackgroundColor(Color.WHITE);
         
        this.timeInit = Calendar.getInstance().getTimeInMillis();
        this.onLayoutFinished = false;
        
        // The flag is set before the task starts because readInputStream and particle texture
        // loading both read it.
        GIEbookWindow.isInAsset = isInAssets;
        if(rootExternalStorage != null){
        	GIEbookModelLocator.sharedGIEbookModelLocator().setResourcePath(rootExternalStorage);
        }
        
        
        this.listenToOrientationChanges = true;
 
        GITBMacros.showEbookDescriptionOnExit =false;

        // AsyncTask runs onPreExecute inside execute, so the splash is shown and clearMemoryStore
        // is called before this constructor returns.
        new LoadbookAsyncTask(file, system, isInAssets).execute();

			
	}
	
	/**
	 * Passing a null root leaves the model locator's resource path unchanged.
	 */
	public GIEbookWindow(Context context, final String file, final String system, final boolean isInAssets) throws FileNotFoundException{
		this( context, file, system, isInAssets, null);
	}

	// Protocol /////////////////////////////////////////////////////////////////////////////////
	

	public Boolean ebookVersionIsSupported(String file) { 
		/*
		 Controla la version del motor.
		 @return Devuelve true si la version del motor con el que se creo el ebook es menor o igual que la del motor actual
		 */
	 
		if(GITBMacros.ebookEngineVersion <= GITBMacros.GITB_ENGINE_VERSION){
			// ebookEngineVersion is filled by loadPlistBook from "motorVersion", so call this
			// after loading. An ebook made with the same version as the engine counts as
			// supported.
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void run() throws IOException {
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The base layout runs first, then the subclass hook, on every layout pass and not only
		// the first.
		super.onLayout(changed, left, top, right, bottom);
		onCreateBook(changed, left, top, right, bottom);
		// Setting this flag lets the background wait in doInBackground finish before its 2-second
		// limit.
		this.onLayoutFinished = true;
	}
	
	

	public abstract void onCreateBook(boolean changed, int left, int top, int right, int bottom);
	

	public Boolean showEbookDescriptionOnExit() {
		/*
		 Si mostramos la descripción del libro al salir.
		 */
		
		return GITBMacros.showEbookDescriptionOnExit;
	

	}
	
	public void resume() {
		GIDirector.sharedGIDirector().resume();

	}

	
	public void pause() {
		GIDirector.sharedGIDirector().pause();
	}


	public void end() {

		// The director cache is purged while the shared director still exists, before
		// GIDirector.end below.
		GIDirector.sharedGIDirector().purgeCachedData();
		// The dictionary is cleared and nulled, so a later showBook on any instance finds no book.
		if(data != null){
			GIEbookWindow.data.clear();
			GIEbookWindow.data = null;
		}
		
		// Finalizar los singleton.
		GIEbookModelLocator.end();
		GIDirector.end();
		GISceneManager.end();
		GISceneLoader.end();
		GICoordinateScaler.end();
		GIInputRecognizer.end();
		GIActionFactory.end();
		GIActorFactory.end();
		GINodeFactory.end();
		GISceneFactory.end();
		GIInputRecognizer.end();
		ShakeDispatcher.end();
		GINavigableScene.end();
		GISceneLoader.end();
		GISoundManager.end();
		GITextManager.end();
        // Destruir singletons del CocosPort2d.
		CCDirector.destroy();
		CCActionManager.destroy();
		CCKeyDispatcher.destroy();
		CCTouchDispatcher.destroy();
		CCSprite.destroy();
		GLResourceHelper.destroy();
		PoolHolder.destroy();
		CGPoint.destroy();
		CGRect.destroy();
		MathLib.destroy();
		TextBuilder.destroy();
		BufferProvider.destroy();
		CCFormatter.destroy();
		PlistParser.destroy();
		Cocos2D.destroy();
		CCScheduler.purgeSharedScheduler();
		
	}
	
	public abstract void clearMemoryStore();


	public void memoryWarning() {
		/*
		 Liberar memoria de las variables pesadas.
		 */
		Log.e( GIEbookWindow.class.getSimpleName(), "LIBERANDO MEMORIA" );
		// This frees only the director's cached data; the static book dictionary is kept.
		GIDirector.sharedGIDirector().purgeCachedData();
        

	}


	public void enterBackground() {

		
	}


	public void exitBackground() {

		
	}


	/**
	 * A zero delta keeps the next frame from advancing actions by the whole gap after a clock
	 * change.
	 */
	public void siginificantTimeChange() {
		/*
		 Hace que el siguiente delta de tiempo del director sea cero.
		 */
		GIDirector.sharedGIDirector().setNextDeltaTimeZero(true);
	}
	
	// Métodos propios//////////////////////////////////////////////////////////////////////
	private void readData (String file) throws IOException{
		/*
		 Lee el plist del libro. Si no se puede abrir, intenta con el mismo nombre y extension .mp3.
		 */

		InputStream inputStreamLoad = null;
		try {
			
			// If this open fails, the same name with ".plist" replaced by ".mp3" is tried, so
			// "book.plist" becomes "book.mp3". A second failure propagates IOException to
			// loadPlistBook.
			inputStreamLoad = readInputStream( file);
		} catch (IOException e) {
			
			String fileMp3 = file.replace(".plist", ".mp3");
			inputStreamLoad = readInputStream( fileMp3 );
		}
		if(inputStreamLoad != null){
			// The stream is closed in finally, even when parsing throws.
			try {
				// This overwrites the static dictionary shared by all windows.
				data = PlistParser.parse( inputStreamLoad  );
			} finally {
				inputStreamLoad.close();
			}
		}
	
	} 
	
	private InputStream readInputStream( String file ) throws IOException{
		InputStream inputStreamLoad;
		if( GIEbookWindow.isInAsset ){
			inputStreamLoad = getContext().getAssets().open( file );
		}else{
			// The resource path and file name are joined without a separator and resolved under
			// external storage. For example, "books/" plus "book.plist" gives
			// external/books/book.plist, so the resource path must end with a separator.
			String dataPath = GIEbookModelLocator.sharedGIEbookModelLocator().getResourcePath() + file;
			File pathResources = Environment.getExternalStorageDirectory();
			File pathFile = new File( pathResources, dataPath );
			
			inputStreamLoad = new BufferedInputStream( new FileInputStream( pathFile ) );
		}
		return inputStreamLoad;
	}
	
    private void initSplash(){
    	ImageView imageViewSplash = new ImageView( getContext() );
    	
    	// The dialog is full-screen, translucent and cannot be cancelled, so the user cannot
    	// dismiss the splash while the book loads.
    	this.dialogSplash = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	this.dialogSplash.setCancelable(false);
    	this.dialogSplash.setContentView( imageViewSplash );
    	this.dialogSplash.show();
    	
    	// alphaOutSplash later finds the image in the dialog by this id, 75.
    	imageViewSplash.setId( 75 );
    	imageViewSplash.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT ) );
    	imageViewSplash.setImageResource(R.drawable.splash);
    	imageViewSplash.setScaleType( ImageView.ScaleType.FIT_XY );
    	
	}
    
    /**
     * The splash holds for 1000 ms, then fades over 1000 ms. fillAfter keeps it transparent until
     * the listener removes it.
     */
    private void alphaOutSplash(View view){
		AlphaAnimation outAlphaAnimation = new AlphaAnimation( 1f, 0f );
		outAlphaAnimation.setStartOffset( 1000 );
		outAlphaAnimation.setDuration( 1000 );
		outAlphaAnimation.setFillAfter( true );
		AnimationListenerSplash listenerSplash = new AnimationListenerSplash( view );
		outAlphaAnimation.setAnimationListener( listenerSplash );
		// The image stops taking clicks and focus while it fades.
		view.setClickable( false);	
		view.setFocusable( false);
		view.startAnimation( outAlphaAnimation );
		
    }
    
    private class AnimationListenerSplash implements Animation.AnimationListener{
    	private View viewToAnimate;

    	public AnimationListenerSplash( View view) {
    		this.viewToAnimate = view;
    	}
		
		@Override
		public void onAnimationEnd(Animation arg0) {
			// This removes the faded image from its parent and then closes the dialog.
			ViewGroup viewParent = (ViewGroup) this.viewToAnimate.getParent();
			viewParent.removeView( this.viewToAnimate );
			dialogSplash.dismiss();
			
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
    	
    }
    
    
    private class LoadbookAsyncTask extends AsyncTask<Void, Void, Void>{
    	
    	private String file;
    	private String system;

    	public LoadbookAsyncTask( String file, String system, boolean isInAssets) {
    		this.file = file;
    		this.system = system;
    		
		}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			initSplash();
			// The subclass clears its store on the UI thread before the book is read.
			GIEbookWindow.this.clearMemoryStore();
		}
		
    	
    	@Override
		protected Void doInBackground(Void... params) {
    		// The plist is parsed on the worker thread, keeping file I/O off the UI thread.
    		this.loadPlistBook();
    		
    		long timeNow = Calendar.getInstance().getTimeInMillis();
    		// This polls every 100 ms until layout has finished or 2000 ms have passed since
    		// construction. If construction was at t and parsing ended at t+500 with no layout,
    		// the loop exits near t+2000, and showBook runs either way.
    		while(!onLayoutFinished && timeNow < timeInit + 2000 ){
    			timeNow = Calendar.getInstance().getTimeInMillis();
    			try {
    				
					Thread.sleep( 100 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    		return null;
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so showBook can touch views and the director.
			this.showBook();
		}
		
		public void showBook(){
			// With no dictionary, for example when the plist could not be read, the splash is
			// closed and no scene is started.
			if( GIEbookWindow.data == null ){
				dialogSplash.dismiss();
				return;
			}
			// The container view is set before runWithScene below.
			GIDirector.sharedGIDirector().setContainerView( GIEbookWindow.this );
			// Cargo en el singleton del Scene Loader, el diccionario de escenas.
			HashMap<String, Object> scenesData;
			// Si es un sample, reemplazo la escena de compra por una propia tomada del raw.
			if( GIEbookWindow.this.isSample ){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> allScene = (HashMap<String, Object>) GIEbookWindow.data.get("scenes");
				
				try {
					// This parses the bundled demo plist and puts its buy scene into the book's
					// scenes map. It replaces any same-named scene and changes the shared
					// dictionary in place.
					InputStream demoStream = getContext().getResources().openRawResource(R.raw.buy_demo_scene);
					HashMap<String, Object> demoScene;
					try {
						demoScene = PlistParser.parse(demoStream);
					} finally {
						demoStream.close();
					}
					allScene.put( GITBMacros.GITB_BUY_FULL_VERSION_SCENE_NAME , demoScene.get(GITBMacros.GITB_BUY_FULL_VERSION_SCENE_NAME));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				scenesData = allScene;
			}else{
				@SuppressWarnings("unchecked")
				HashMap<String, Object> allScene = (HashMap<String, Object>) GIEbookWindow.data.get("scenes");
				scenesData = allScene;
			}
			GISceneLoader sharedSceneLoader = GISceneLoader.sharedGISceneLoader();
			GISceneManager sharedSceneManager = GISceneManager.sharedGISceneManager();
			// The loader gets the scenes before runInWindow, and the manager gets the whole
			// dictionary along with this window.
			sharedSceneLoader.setScenesData( scenesData );
			// Se le indica al Manager si es un sample o no.
			sharedSceneManager.setIsRunningASample( GIEbookWindow.this.isSample );
			sharedSceneManager.runInWindow( GIEbookWindow.this , GIEbookWindow.data );
			
			// The director starts on whatever scene runInWindow made current.
			GIDirector.sharedGIDirector().runWithScene( sharedSceneManager.getCurrentScene() );
			// This fades the splash image by its id, 75; the listener then closes the dialog.
			alphaOutSplash(dialogSplash.findViewById(75));
		}
		
		public void loadPlistBook(){
			try {
				GIEbookWindow.this.readData( file );
				// motorVersion must be a String. A missing key makes parseFloat throw
				// NullPointerException, which this handler, catching only IOException, does not
				// catch.
				GITBMacros.ebookEngineVersion = Float.parseFloat( (String) GIEbookWindow.data.get("motorVersion") );
				// Updatea el systema de coordenadas del GICoordinateScaler
				GICoordinateScaler.sharedGICoordinateScaler().updateConversionScale( this.system,(String) GIEbookWindow.data.get("coordinateSystem") );
			} catch (IOException e) {
				// A read failure is only printed and leaves the dictionary as it was.
				e.printStackTrace();
			}

			
		}
    	
    }
  
    
	
	//GetSet////////////////////////////////////////////////////////////////////////////////////////
	
	public static HashMap<String, Object> getData() {
		return data;
	}
	public static void setData(HashMap<String, Object> data) {
		GIEbookWindow.data = data;
	}
	
	public boolean isListenToOrientationChanges() {
		return listenToOrientationChanges;
	}
	public void setListenToOrientationChanges(boolean listenToOrientationChanges) {
		this.listenToOrientationChanges = listenToOrientationChanges;
	}

	public boolean isSample() {
		return isSample;
	}

	public void setSample(boolean isSample) {
		this.isSample = isSample;
	}

	/**
	 * Auto-unboxing the static Boolean throws NullPointerException if it was never set.
	 */
	public static boolean isInAsset() {
		return isInAsset;
	}

	public static void setInAsset(boolean isInAsset) {
		GIEbookWindow.isInAsset = isInAsset;
	}


}
