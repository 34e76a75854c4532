package com.gi.androidutilities.connectivity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gi.androidutilities.main.ActivityUtility;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * The three overloads differ only in where the ConnectivityManager comes from.
 */
public class InternetConnection {
	private static int TIME_OUT_CONNECTION = 4500;
	
	/**
	 * Esta función indica si hay una red activa y conectada, usando la Activity actual
	 */
	public static boolean thereIsConnection(){
		// Depends on ActivityUtility having recorded a current activity.
		ConnectivityManager conMngr = (ConnectivityManager) ActivityUtility.getActivityActual().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo network = conMngr.getActiveNetworkInfo();
	    
	    // No active network counts as no connection. Roaming gives true either way, so it never
	    // changes the result.
	    return network != null && network.isConnected() ? 
	    		(network.isRoaming()?true:true) : false;
	}
	
	/**
	 * Esta función indica si hay una red activa y conectada
	 */
	public static boolean thereIsConnection(Activity activity){
		ConnectivityManager conMngr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo network = conMngr.getActiveNetworkInfo();
	    
	    return network != null && network.isConnected() ? 
	    		(network.isRoaming()?true:true) : false;
	}
	
	/**
	 * Esta función indica si hay una red activa y conectada
	 */
	public static boolean thereIsConnection(Context context){	
		ConnectivityManager conMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo network = conMngr.getActiveNetworkInfo();
	    
	    return network != null && network.isConnected() ? 
	    		(network.isRoaming()?true:true) : false;
	}
	
	/**
	 * Indica si se puede abrir la URL dentro del tiempo de espera
	 * @param urlP - URL completa
	 */
	public static boolean existsUrl(URL urlP) {
		// Any exception, including a connect timeout, leaves the result false.
		boolean exist = false;
	    try {
	      URLConnection connection = urlP.openConnection();
	      connection.setConnectTimeout(TIME_OUT_CONNECTION);
	      connection.setReadTimeout(TIME_OUT_CONNECTION);
	      // Opening the input stream is what sends the request. Reaching the next line means the
	      // server answered.
	      InputStreamReader reader = new InputStreamReader(connection.getInputStream());
	      exist = true;
	      reader.close();
	    } catch (Exception e) {
	    }
	    return exist;
	 }
}
