package com.gi.touchybooksmotor.managers.cc2d;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gi.androidutilities.main.ActivityUtility;
import com.gi.touchybooksmotor.R;
import com.gi.touchybooksmotor.actors.GIScene;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.GICoordinateScaler;
import com.gi.touchybooksmotor.managers.GISoundManager;
import com.gi.touchybooksmotor.tools.TransitionReflection;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCPageTurnTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Wraps the shared cocos2d director. One instance is kept through sharedGIDirector() and dropped
 * by end().
 */
public class GIDirector implements IGIDirector {

	// Conteniendo el director , para correr y hacer transiciones entre escenas
	private CCDirector director;
	
	// La textura por defecto q se utilizara
	private Bitmap.Config defaultTexturePixelFormat;
	
	// Valor de la Transition time del la escena actual
	private float transitionTime;
	// La transicion de la escena actual
	@SuppressWarnings("rawtypes")
	private Class sceneTransition;
	
	// Esta surface del cocos2d
	CCGLSurfaceView  eaglView;
	
	// La instancia singleton
	private static GIDirector sharedGIDirector;
	
	// accessor de la instancia singleton
	public static GIDirector sharedGIDirector(){
		// Built on first access. After end(), the next call builds a fresh instance and runs the
		// director setup in the constructor again.
		if(sharedGIDirector == null){
			sharedGIDirector = new GIDirector();
		}
		return sharedGIDirector;
	}
	
	/**
	 * Constructor por defecto, utilizado por el accessor del singleton
	 */
	public GIDirector(){
		
		 CCDirector.theApp = ActivityUtility.getActivityActual();
		    
		 Log.i(GIDirector.class.getSimpleName(), "Initializing singleton instance");
	        
		 director = CCDirector.sharedDirector();
		 // 1/25 s per frame, so the director aims at about 25 frames per second.
		 director.setAnimationInterval(1.0f/25.0f);
		 director.setDisplayFPS(false);

		    // default orientation
		 director.setDeviceOrientation(2);

		 director.resume();
		 
		 // Fallback that texturePixelFormatFromValue returns for null or unknown names.
		 defaultTexturePixelFormat = Bitmap.Config.ARGB_8888;
		 
		 transitionTime = GITBMacros.GITB_DEFAULT_SCENSE_TRANSITION_TIME;
		 // Page turn is the default, and it is the only transition that replaceScene gives the
		 // backwardsAnimated flag.
		 sceneTransition = CCPageTurnTransition.class;
	}
	
	/**
	 * Metodo q establece el formato de la textura por defecto a utilizar
	 * @param defaultTextureFormat formato q se utilizara como textura por defECTO 
	 */
	@Override
	public void setDefaultTexturePixelFormat(String defaultTextureFormat) {
		
		// A null or unknown name resolves to the current default, so the stored value stays
		// unchanged.
		Bitmap.Config pixelFormat = texturePixelFormatFromValue(defaultTextureFormat);
		
        if (defaultTexturePixelFormat != pixelFormat) {
        	defaultTexturePixelFormat = pixelFormat;
        }
		
	}

	/**
	 * Metodo q establece la textura actual a utilizar
	 * @param textureFormat q se utilizara como textura actual
	 */
	@Override
	public void setCurrentTexturePixelFormat(String textureFormat) {
		Bitmap.Config pixelFormat = texturePixelFormatFromValue(textureFormat);

		// Sets the static cocos2d alpha format. The stored default in this class is not changed
		// here.
		CCTexture2D.setDefaultAlphaPixelFormat(pixelFormat);
	}

	/**
	 * Establece la orientacion de dispositivo y sus coordenadas asociadas
	 * @param orientation nivel de orientacion actual
	 */
	@Override
	public void setDeviceOrientation(Configuration orientation) {
        // Orientations other than landscape or portrait leave the director untouched.
        if (orientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            director.setDeviceOrientation(2);
        } else if (orientation.orientation == Configuration.ORIENTATION_PORTRAIT) {
            director.setDeviceOrientation(1);
        } else {
            return;
        }
	}

	/**
	 * Establece el view sobre el cual se dibujara la secuencia de imagenes 
	 * del modulo de render de motor grafico Cocos2D. Se utilizara el Container
	 * para crear la subview contenedora donde se pintara las imagenes de la
	 * libreria grafica y se encargara de administrar la secuencia de imagenes.
	 * @param Container vista contenedora donde se pintaran las imagenes
	 * 			      de la libreria grafica
	 */
	@Override
	public void setContainerView(ViewGroup Container) {
		
		CCDirector.sharedDirector().setDisplayFPS(false);
		
        eaglView = new CCGLSurfaceView(ActivityUtility.getActivityActual());
        
        // Reads the container's width and height, so the container must already be laid out.
        // Before layout both are 0.
        eaglView.setLayoutParams(GICoordinateScaler.sharedGICoordinateScaler().createLayoutParams(GICoordinateScaler.sharedGICoordinateScaler().getNameSystem(), Container.getWidth(), Container.getHeight()));
        
        CGSize surfaceViewSize = CGSize.make(eaglView.getLayoutParams().width, eaglView.getLayoutParams().height);
        
        initBandasHojasLibro(Container, surfaceViewSize);
        
        // Every view is inserted at index 0. The bands added just above end up after the GL
        // surface in child order, so they draw on top of it.
        Container.addView(eaglView,0);
        
        director.attachInView(eaglView);
        
        // The screen size comes from the scaler's coordinate system, not from the surface's layout
        // size.
        CCDirector.sharedDirector().setScreenSize(GICoordinateScaler.getCoordinateSystemSize().getWidth(), GICoordinateScaler.getCoordinateSystemSize().getHeight());
	}
	
	/**
	 * Inicializa las hojas del libro para simular la apertura de un libro 
	 * real.
	 * @param Container vista contenedora de motor grafico Cocos2D
	 * @param surfaceViewSize vista de la superficie donde se 
	 * 			dibujara las imagenes
	 */
	private void initBandasHojasLibro(ViewGroup Container, CGSize surfaceViewSize){
		
		// Side band width is half the space left beside the surface. For example, a 1280 container
		// and a 1024 surface give 128 per side.
		int anchoHojaLibro = (int) ((Container.getWidth() - surfaceViewSize.getWidth()) / 2);
		// The central band is 20% of the container width and 10% of its height, e.g. 1280x800
		// gives 256x80.
		int anchoHojaLibroCentral = (int) (Container.getWidth() * 0.2f);
		int altoHojalibroCentral = (int) (Container.getHeight() * 0.1f);
		
		View viewBandaIzq = new View(Container.getContext());
		viewBandaIzq.setBackgroundResource(R.drawable.fondo_bandas_izq);
		viewBandaIzq.setLayoutParams(new ViewGroup.LayoutParams(anchoHojaLibro, Container.getHeight()));
		viewBandaIzq.setClickable(false);
		viewBandaIzq.setFocusable(false);
		Container.addView(viewBandaIzq,0);
		
		// A full-size layout with right gravity pins the right band to the right edge.
		LinearLayout linear = new LinearLayout(Container.getContext());
		Container.addView(linear,0);
		linear.setClickable(false);
		linear.setFocusable(false);
		ViewGroup.LayoutParams linearLayoutParams=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
		linear.setLayoutParams(linearLayoutParams);
		linear.setGravity(Gravity.RIGHT);
		
		View viewBandaDer = new View(Container.getContext());
		linear.addView(viewBandaDer);
		viewBandaDer.setBackgroundResource(R.drawable.fondo_bandas_der);
		ViewGroup.LayoutParams derLayoutParams = new LinearLayout.LayoutParams(anchoHojaLibro, Container.getHeight());
		viewBandaDer.setLayoutParams(derLayoutParams);
		viewBandaDer.setClickable(false);
		viewBandaDer.setFocusable(false);
		
		// A full-size layout with bottom and centre gravity places the central band at the bottom
		// middle.
		LinearLayout linear1 = new LinearLayout(Container.getContext());
		Container.addView(linear1,0);
		linear1.setClickable(false);
		linear1.setFocusable(false);
		ViewGroup.LayoutParams linearLayoutParams1=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
		linear1.setLayoutParams(linearLayoutParams1);
		linear1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		View viewBandaCenter = new View(Container.getContext());
		linear1.addView(viewBandaCenter);
		viewBandaCenter.setBackgroundResource(R.drawable.fondo_bandas_center);
		viewBandaCenter.setLayoutParams(new LinearLayout.LayoutParams(anchoHojaLibroCentral, altoHojalibroCentral));
		viewBandaCenter.setClickable(false);
		viewBandaCenter.setFocusable(false);
		
	}
	
	/**
	 * Establece el efecto de transicion entre escenas.
	 * @param sceneTransitionName nombre del efecto
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void setSceneTransition(String sceneTransitionName) {

		try {
			// When the name is not found, the previous transition class is kept and the error is
			// only printed.
			sceneTransition = TransitionReflection.forName(sceneTransitionName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Establece el tiempo de ejecucion del efecto de transicion
	 * @param transitionTime tiempo de ejecucion del efecto
	 */
	@Override
	public void setSceneTransitionTime(float transitionTime) {
		this.transitionTime = transitionTime;
	}

	/**
	 * Obtiene el tamaño de la pantalla o superficie.  
	 * 
	 * @return CGSize que contiene el tamaño (width, height)
	 * 		   de la superficie donde se pintara la secuencia de
	 * 		   imagenes o en su defecto debe contener el tamaño de la 
	 * 		   pantalla fisica del dispositivo
	 */
	@Override
	public CGSize screenSize() {
		return director.winSize();
	}
	

	/**
	 * Inicializa el director, enviandole una escena, para empezar
	 * a pintar.
	 * @param scene escena a ejecutar primeramente
	 */
	@Override
	public void runWithScene(GIScene scene) {
		director.runWithScene(GICoordinateScaler.transformCCLayerInCCSceneWithBands(scene.getNode().getCc2dNode()));
	}


	/**
	 * Realiza una pausa o detiene la ejecucion temporalmente de todas 
	 * las acciones ,  sonidos, etc
	 */
	@Override
	public void pause() {
		// Background music is stopped, not paused; resume() starts it again with playBGMusic.
		director.pause();
		
		GISoundManager.sharedSoundManager().pauseAllSounds();
		
		GISoundManager.sharedSoundManager().stopBGMusic();
	}

	/**
	 * Realiza un limpiado de todos las referencias, a recursos. SpriteFrames, 
	 * imagenes, etc.
	 */
	@Override
	public void purgeCachedData() {
		// Only the sprite frame cache is purged here.
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
	}

	/**
	 * Reemplaza la escena actual con la escena q recibe como parametro
	 * con o sin transision.
	 * 
	 * @param scene escena por el cual se reemplazara la escena actual
	 * @param transition Si es TRUE , se ejecuta con un efecto de
	 *        animacion 
	 * @param backwardsAnimated Si es TRUE se cargara el libro con la animacion de
	 *        izquierda a derecha. Si es FALSE se cargara el libro con la animacion de
	 *        derecha a izquierda
	 */
	@Override
	public void replaceScene(GIScene scene,boolean transition,boolean backwardsAnimated) {
		
		CCScene transitionScene;
		
		// With a transition, the node goes through the scaler's transformed scene. Without one, it
		// is added to a plain new scene.
		if(transition){
			CCScene ccScene = GICoordinateScaler.transformCCLayerInCCSceneWithBands(scene.getNode().getCc2dNode());

			// Compared by class identity. Other transitions ignore backwardsAnimated.
			if(sceneTransition==CCPageTurnTransition.class){
				transitionScene = CCPageTurnTransition.transition(this.transitionTime, ccScene, backwardsAnimated);
			}else if(sceneTransition == null){
				transitionScene = CCFadeTransition.transition_2(this.transitionTime, ccScene);
			}else {
				transitionScene = TransitionReflection.getSceneWithTransition(this.transitionTime, ccScene, sceneTransition);
			}
		}else{
			CCScene sceneTMP = CCScene.node_2();
			sceneTMP.addChild(scene.getNode().getCc2dNode());
			
			transitionScene = sceneTMP;
		}
		
		director.replaceScene(transitionScene);
		
	}
	
	/**
	 * Reanuda todas las acciones en estado de pause.
	 */
	@Override
	public void resume() {
		director.resume();
		
		GISoundManager.sharedSoundManager().resumeAllSounds();
		
		GISoundManager.sharedSoundManager().playBGMusic();
	}

	/**
	 * Si isNextDeltaTimeZero es true , el proximo deltatime es CERO
	 * de lo contrario no
	 * 
	 * @param isNextDeltaTimeZero establece si el proximo deltatime es 0
	 */
	@Override
	public void setNextDeltaTimeZero(boolean isNextDeltaTimeZero) {
		director.setNextDeltaTimeZero(isNextDeltaTimeZero);
	}

	/**
	 * Inicia la secuencia de imagenes o la ejecucion del motor cocos2d-droid
	 */
	@Override
	public void startAnimation() {
	}

	/**
	 * Finaliza la ejecucion de la secuencia de imagenes o el motor cocos2d-droid
	 * esperando que se termine la ejecucion de todas las secuencias o procesos
	 * asociados con las imagenes.
	 */
	@Override
	public void stopAnimation() {
	}


	/**
	 * Convertir la coordinada a coordinada de GL
	 * 
	 * @param p coordinada a convertir
	 */
	@Override
	public CGPoint convertToGL(CGPoint p) {
		return this.director.convertToGL(p);
	}

	/**
	 * Elimina la instancia de GIDirector
	 */
	public static void end(){
		// Clears this wrapper and the sound manager only; the cocos2d shared director is not ended
		// here.
		sharedGIDirector = null;
		GISoundManager.end();
	}

	/**
	 * Matches "RGBA4444" or "RGBA8888" ignoring case. Anything else, null included, returns the
	 * current default, and only non-null names are logged.
	 */
	private Bitmap.Config texturePixelFormatFromValue(String value) {
        Bitmap.Config pixelFormat = defaultTexturePixelFormat;
        if ("RGBA4444".equalsIgnoreCase(value)) {
            pixelFormat = Bitmap.Config.ARGB_4444;
        } else if ("RGBA8888".equalsIgnoreCase(value)) {
            pixelFormat = Bitmap.Config.ARGB_8888;
        } else {
        	if(value != null){
        		Log.e(GIDirector.class.getSimpleName(), "Unknow texture format " + value);
        	}
        }

		return pixelFormat;
	}

	/**
	 * @return the director
	 */
	public CCDirector getDirector() {
		return director;
	}

	/**
	 * @param director the director to set
	 */
	public void setDirector(CCDirector director) {
		// Replaces the director this wrapper uses. setContainerView still calls
		// CCDirector.sharedDirector() directly for some settings.
		this.director = director;
	}


}
