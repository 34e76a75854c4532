package com.gi.touchybooksmotor.tools;

import java.io.File;

public class PackageClass {
	
	/*====================================================================================================================== 
	 	public
	 ====================================================================================================================== */
	public static String concatenate( String stringClassName ){
		/*
		 Agrega el package a un String teniendo en cuenta la familia al que pertenece la accion.
		 */
		String packageName;
		// Only the exact name CCFadeTransition maps to transitions; any name containing "Ease",
		// e.g. "CCEaseIn", maps to actions.ease, everything else to actions.interval.
		if( stringClassName.equals("CCFadeTransition")){
			packageName = "org.cocos2d.transitions." + stringClassName;
		}else if( stringClassName.contains("Ease") ){
			packageName = "org.cocos2d.actions.ease." +  stringClassName;
		}else{
			packageName = "org.cocos2d.actions.interval." + stringClassName;
		}
		return packageName;
	}
	
	public static Class forName( String className ) throws ClassNotFoundException{
		/*
		 Devuelve una clase a partir de concatenar su nombre con el package donde se aloja
		 */
		String classPackageName = PackageClass.concatenate( className );
		return Class.forName( classPackageName );
	}
	
	public static String lastPathComponent( String path){
		/*
		 Retorna el nombre de un archivo incluyendo la extension si la hubo.
		 */
		String[] array = path.split( File.separator );
		// split takes a regex and drops trailing empty parts: "a/b/c.png" gives "c.png", "a/b/"
		// gives "b".
		return array[array.length - 1];
	}
	
}
