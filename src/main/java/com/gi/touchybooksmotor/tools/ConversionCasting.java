package com.gi.touchybooksmotor.tools;

public class ConversionCasting {

	public static Boolean getBoolean(Object myBoolean){
		/*
		 Convierte 0, "o" y "O" a false y 1 a true; cualquier otro valor se castea a Boolean.
		 */
		
		Boolean result = null;
		// A null argument throws NullPointerException; any other unmatched type throws
		// ClassCastException at the cast.
		if(myBoolean.equals(0) || myBoolean.equals( "o" ) ||myBoolean.equals( "O" )) {
			result = false;
		}else if(myBoolean.equals(1)){
			result = true;
		}else{
			result = (Boolean) myBoolean;
		}
		return result;
	}
	
}
