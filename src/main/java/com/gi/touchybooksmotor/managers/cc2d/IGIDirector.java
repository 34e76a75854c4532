package com.gi.touchybooksmotor.managers.cc2d;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.gi.touchybooksmotor.actors.GIScene;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Contract for the engine's scene director, implemented by GIDirector. In that implementation,
 * texture format names are matched ignoring case, and null or unknown names fall back to the
 * stored default. setCurrentTexturePixelFormat changes the cocos2d format without touching that
 * default. The backwardsAnimated flag of replaceScene only reaches the page turn transition.
 * pause() stops background music, which resume() plays again. setContainerView must be called on a
 * container that already has its size, since band and surface sizes are computed from it.
 */
public interface IGIDirector {
	
	/**Método q establece el formato de la textura por defecto a utilizar
	 * @param defaultTextureFormat formato de tipo String 
	 * q representa la Textura a utilizar pasar, uno de los valores:
	 * "RGBA8888"
	 * "RGBA4444"
	 */
	public void setDefaultTexturePixelFormat(String defaultTextureFormat);
	
	/**
	 * Método q establece el formato de la textura actual a utilizar
	 * @param textureFormat formato de tipo String 
	 * q representa la Textura a utilizar pasar, uno de los valores:
	 * "RGBA8888"
	 * "RGBA4444"
	 */
	public void setCurrentTexturePixelFormat(String textureFormat);
	
	/**
	 * Establece la orientacion de dispositivo y sus coordenadas asociadas
	 * @param orientation nivel de orientacion actual
	 */
	public void setDeviceOrientation(Configuration orientation);
	
	/**
	 * Establece el view sobre el cual se dibujara la secuencia de imagenes 
	 * del modulo de render de motor grafico Cocos2D. Se utilizara el Container
	 * para crear la subview contenedora donde se pintara las imagenes de la
	 * libreria grafica y se encargara de administrar la secuencia de imagenes.
	 * @param Container vista contenedora donde se pintaran las imagenes de la
	 * 			      libreria grafica
	 */
	public void setContainerView(ViewGroup Container);

	/**
	 * Establece el efecto de transicion entre escenas.
	 * @param sceneTransitionName nombre del efecto
	 */
	public void setSceneTransition(String sceneTransitionName);
	
	
	/**
	 * Establece el tiempo de ejecucion del efecto de transicion
	 * @param transitionTime tiempo de ejecucion del efecto
	 */
	public void setSceneTransitionTime(float transitionTime);
	
	/**
	 * Obtiene el tamaño de la pantalla o superficie.  
	 * 
	 * @return CGSize que contiene el tamaño (width, height)
	 * 		   de la superficie donde se pintara la secuencia de
	 * 		   imagenes o en su defecto debe contener el tamaño de la 
	 * 		   pantalla fisica del dispositivo
	 */
	public CGSize screenSize();
	

	/**
	 * Inicializa el director, enviandole una escena, para empezar
	 * a pintar.
	 * @param scene escena a ejecutar primeramente
	 */
	public void runWithScene(GIScene scene);


	/**
	 * Realiza una pausa o detiene la ejecucion temporalmente de todas 
	 * las acciones ,  sonidos, etc
	 */
	public void pause();

	/**
	 * Realiza un limpiado de todos las referencias, a recursos. SpriteFrames, 
	 * imagenes, etc.
	 */
	public void purgeCachedData();

	/**
	 * Reemplaza la escena actual con la escena q recibe como parametro
	 * con o sin transision.
	 * 
	 * @param scene escena por el cual se reemplazara la escena actual
	 * @param animated Si es TRUE , se ejecuta con un efecto de
	 *        animacion 
	 * @param backwardsAnimated Si es TRUE se cargara el libro con la animacion de
	 *        izquierda a derecha. Si es FALSE se cargara el libro con la animacion de
	 *        derecha a izquierda
	 */
	public void replaceScene(GIScene scene,boolean animated,boolean backwardsAnimated);
	
	/**
	 * Reanuda todas las acciones en estado de pause.
	 */
	public void resume();

	/**
	 * Si isNextDeltaTimeZero es true , el proximo deltatime es CERO
	 * de lo contrario no
	 * 
	 * @param isNextDeltaTimeZero establece si el proximo deltatime es 0
	 */
	public void setNextDeltaTimeZero(boolean isNextDeltaTimeZero);

	/**
	 * Inicia la secuencia de imagenes o la ejecucion del motor cocos2d-droid
	 */
	public void startAnimation();

	/**
	 * Finaliza la ejecucion de la secuencia de imagenes o el motor cocos2d-droid
	 * esperando que se termine la ejecucion de todas las secuencias o procesos
	 * asociados con las imagenes.
	 */
	public void stopAnimation();

	/**
	 * Convertir la coordenada a coordinada de GL
	 * 
	 * @param p coordenada a convertir
	 */
	public CGPoint convertToGL(CGPoint p);

}
