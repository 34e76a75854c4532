/*
 * Turns the HTML string passed as the first execute argument into a Spanned on a background
 * thread, downloading every image source synchronously inside the ImageGetter. The result is
 * stored on the UI thread in onPostExecute, so getSpanned returns null until the task has
 * finished.
 */
package com.gi.androidutilities.net.download;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;

import com.gi.androidutilities.util.log.LogUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class is used to build a html format with images, the images are downloaded from their URLs.
 */
public class BuildHtmlWithImagesAsyncTask extends AsyncTask<String, Void, Spanned> {	
	private static final String LOG_PREFIX = "ImageDownloadAsyncTask";	
	public static final int PROGRESS_DIALOG_WAITTING_FOR_DOWNLOAD = 619;
	private Spanned spanned;	
	
	@Override
	protected Spanned doInBackground(String... params) {
		// Only params[0] is read, and no tag handler is passed.
		Spanned span = Html.fromHtml(params[0], new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                URL url;
                try {
                	LogUtility.d("AndroidUtilities", LOG_PREFIX, "Descargando la imagen: " + source);
                    url = new URL(source);
                    InputStream is = (InputStream) url.getContent();
                    try {
                        // The stream is closed in the finally block even when decoding throws.
                        drawable = Drawable.createFromStream(is, "id_"+System.currentTimeMillis());
                    } finally {
                        is.close();
                    }
                    // Bounds are set to the intrinsic size because the span draws the image within
                    // its bounds; a stream that cannot be decoded leaves the drawable null.
                    if (drawable != null) {
                        drawable.setBounds(0, 0, 
	   					 drawable.getIntrinsicWidth(),
	   					 drawable.getIntrinsicHeight());
                    }
                } catch (MalformedURLException e) {                	
                    // A malformed URL or a failed download returns null for that image only, and
                    // the rest of the HTML is still built.
                    return null;
                } catch (IOException e) {                	
                    return null;
                }
                return drawable;
            }
        }, null);
		
		return span;
	}

	@Override
	protected void onPostExecute(Spanned result) {		
		setSpanned(result);
	}

	public void setSpanned(Spanned spanned) {
		this.spanned = spanned;
	}
	
	public Spanned getSpanned() {
		return spanned;
	}
}
