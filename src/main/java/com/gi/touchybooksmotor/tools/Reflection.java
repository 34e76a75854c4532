package com.gi.touchybooksmotor.tools;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCIntervalAction;

public class Reflection {
	
	/**
	 * actionType is resolved through PackageClass, and its static action method must accept
	 * exactly the derived parameter types. Any failure, including a null argument, prints the
	 * trace and returns null.
	 */
	public static Object classFromString( String actionType, Object[] arguments ){
		/*
		 Devuelve una accion que se crea a partir de una clase y una serie de parametros pasados en lista y el tipo en String.
		 */
		Object result = null;
		
		try {
			Class<?> clase = PackageClass.forName( actionType );
			
			Class<?>[] parametros = new Class[ arguments.length ];
			for(int i = 0; i < parametros.length; i++){
				parametros[i] = getClassArgument( arguments[i], actionType);
			}
			result = (CCAction) clase.getMethod("action", parametros).invoke(null, arguments);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static Class getClassArgument( Object argument, String actionType ){
		/*
		 Afina con la clase de cada argumento
		 */
		Class classArgument = argument.getClass();
		// Wrappers map to primitives because getMethod matches exact types; under Ease, other
		// arguments are looked up as CCIntervalAction.
		if( classArgument.equals(Float.class) ) {
			classArgument = float.class;
		}else if(classArgument.equals( Integer.class ) ){
			classArgument = int.class;
		}else if(classArgument.equals( Boolean.class ) ){
			classArgument = boolean.class;
		}else if(actionType.contains( "Ease" ) ){
			classArgument = CCIntervalAction.class;
		}
		return classArgument;
	}
	

}
