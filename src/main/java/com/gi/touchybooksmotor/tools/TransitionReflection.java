package com.gi.touchybooksmotor.tools;

import org.cocos2d.layers.CCScene;
import org.cocos2d.transitions.CCFadeTransition;

public class TransitionReflection {
	
	public static Class forName( String className ) throws ClassNotFoundException{
		/*
		 Concatena el nombre de la transicion con el package donde se aloja.
		 */
		String classPackageName = ( "org.cocos2d.transitions." + className );
		return Class.forName( classPackageName );
	}

	public static CCScene getSceneWithTransition( float transitionTime,  CCScene ccScene , Class sceneTransition){
		/*
		 Usa reflection para llamar al metodo estatico transition(float, CCScene) de la clase de transicion pasada como parametro.
		 Si falla, usa CCFadeTransition.
		 */
		CCScene transitionScene;
		try {
			Class<?>[] parametros = new Class[2];
			parametros[0] = float.class;
			parametros[1] = CCScene.class;
			Object[] argumentos = new Object[2];
			argumentos[0] = transitionTime;
			argumentos[1] = ccScene;
			// The class needs a public static transition(float, CCScene); invoke unboxes the
			// Float. Any failure, including a null class, falls back to a fade of the same
			// duration.
			transitionScene =(CCScene) sceneTransition.getMethod("transition", parametros).invoke(null, argumentos);

		} catch (Exception e) {
			e.printStackTrace();
			transitionScene = CCFadeTransition.transition_2( transitionTime, ccScene );
			
		}
		return transitionScene;
	}
	
	
}
