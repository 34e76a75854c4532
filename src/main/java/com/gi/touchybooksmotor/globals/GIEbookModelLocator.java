/*
 * Resolves resource file names to full paths and fills in default file extensions. A path goes
 * under the bundle path when the window reports asset mode, or otherwise under the external
 * storage directory joined with a relative resource path. One shared instance holds those paths
 * and the read mode until end() clears it.
 */
package com.gi.touchybooksmotor.globals;

import android.os.Environment;
import android.util.Log;

import com.gi.touchybooksmotor.views.GIEbookWindow;

public class GIEbookModelLocator implements IGIEbookModelLocator {

	private static GIEbookModelLocator sharedGIEbookModelLocator;
	private String resourcePath;
	private static final String PATH_INTERNAL = "";
	public static final String PATH_EXTERNAL = ".TouchyBooks/";
	public static final int READ_IT_MY_SELF = 0;
	public static final int READ_IT_FOR_ME = 1;

	private String bundlePath;
    private int readMode; 
    private int resourcesLocation;

	public static GIEbookModelLocator sharedGIEbookModelLocator() {
		if (sharedGIEbookModelLocator == null) {
			sharedGIEbookModelLocator = new GIEbookModelLocator();
		}
		return sharedGIEbookModelLocator;
	}

	/**
	 * The resource path starts as the external folder, and the read mode starts as READ_IT_FOR_ME.
	 */
	private GIEbookModelLocator() {
		resourcePath = PATH_EXTERNAL; 
		bundlePath = PATH_INTERNAL;
		readMode = READ_IT_FOR_ME;
	}

	@Override
	public String pathForResource(String file) {
		String resultPath=null;
        if (GIEbookWindow.isInAsset()) {
        	resultPath=bundlePath+file;
        }else{
        	// For example, with storage mounted and the default resource path, "bg.mp3" becomes
        	// the storage directory plus "/.TouchyBooks/bg.mp3".
        	resultPath=getAbsoluteResourcePath(resourcePath)+file;
        }
        return resultPath;
	}

	@Override
	public String completeFile(String file, String defaultExtension) {
		String result = file;
		// split takes a regex, so the dot is escaped. A name with no dot gives one part and gets
		// the extension, so ("song","mp3") gives "song.mp3", while "song.ogg" is returned
		// unchanged.
		String[] nameComponets = file.split("\\.");
		if (nameComponets.length == 1) {
			result = file + "."+defaultExtension;
		} 

		return result;
	}

	public static void end(){
		sharedGIEbookModelLocator = null;
	}

	public String replaceExtension(String pathImage, String newExtension) {
		// Everything after the last dot is replaced, so "a.b.png" with "jpg" gives "a.b.jpg". A
		// path with no dot makes substring throw.
		return pathImage.substring(0, pathImage.lastIndexOf("."))+ "."
			+ newExtension;
	}
	
	
	  private String getAbsoluteResourcePath(String relativeResourcePath) {
		
		    String absoluteResourcePath="";
		 
		    String stateSD = Environment.getExternalStorageState();
		 
		    // Only the mounted read-write state adds the storage prefix. The read-only state and
		    // all other states just log an error and add no prefix, so pathForResource returns a
		    // relative path.
		    if (Environment.MEDIA_MOUNTED.equals(stateSD)) {
		    	absoluteResourcePath=Environment.getExternalStorageDirectory()+"/"+relativeResourcePath;
		    }else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(stateSD)){
		    	Log.e(GIEbookModelLocator.class.getSimpleName(), 
		    			"Montado el external storage pero solo con modo lectura");
		    }else{
		    	Log.e(GIEbookModelLocator.class.getSimpleName(), 
		    			"No montado el external storage");
		    }
		    	
			return absoluteResourcePath; 
		 
	  }

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		// The stored value always carries the external prefix, so getResourcePath() returns the
		// prefixed form: "book1/" reads back as ".TouchyBooks/book1/".
		this.resourcePath = PATH_EXTERNAL+resourcePath;
	}

	public String getBundlePath() {
		return bundlePath;
	}

	public void setBundlePath(String bundlePath) {
		this.bundlePath = bundlePath;
	}

	public int getReadMode() {
		return readMode;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

}
