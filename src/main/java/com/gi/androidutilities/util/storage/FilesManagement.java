/*
 * Static helpers that download HTTP resources into external storage or the app cache directory,
 * find files saved there before, decode bitmaps from files, resources or URLs, and delete files or
 * directory trees. A download goes through OpenHttpConnection, which gives a stream only for an
 * HTTP 200 answer. saveFile then copies that stream in BUFFER_SIZE chunks and deletes the partial
 * file if the copy fails. The shrinking loaders decode twice: first only the bounds, to pick an
 * inSampleSize, then the pixels. The aspect-ratio loader then scales the result to fit a box and
 * reports the offset that centers it.
 */
package com.gi.androidutilities.util.storage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FilesManagement
{
	/**
	 * Band kinds tell which axis keeps empty margins after fitting. Vertical bands mean the image
	 * is narrower than the box, so the margins are left and right and x is set. Horizontal bands
	 * mean the margins are top and bottom and y is set.
	 */
	private static final int VERTICAL_BANDS = 1;
	private static final int HORIZONTAL_BANDS = 2;
	private static final int NO_BANDS = 0;
	
	/**
	 * Chunk size in bytes used by saveFile when copying a response to disk.
	 */
	private static final int BUFFER_SIZE = 1024;
	
	/**
	 * pathDirectory is joined straight onto the storage root with no separator, so "/images" gives
	 * <root>/images. Returns null on a non-200 answer or on any exception, including an empty
	 * body.
	 */
	public static File downloadFileInExternalStorage(String strURL, String pathDirectory, String fileName)
	{
		InputStream inputStream = null;
		try
		{
			inputStream = OpenHttpConnection(strURL);
			if(inputStream != null)
			{
				File directory = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + pathDirectory);
				if(!directory.exists())
				{
					// The mkdirs result is ignored. If the directory can't be made,
					// FileOutputStream throws and the method returns null.
					directory.mkdirs();
				}
				File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + pathDirectory + File.separator + fileName);
				saveFile(file, inputStream);
			
				return file;
			}
		}
		catch (Exception e)
		{
			return null;
		}
		
		return null;
	}

	/**
	 * Same flow as downloadFileInExternalStorage, but the root is the context's cache directory.
	 */
	public static File downloadFileInCacheDir(Context c, String strURL, String pathDirectory, String fileName)
	{
		InputStream inputStream = null;
		try
		{
			inputStream = OpenHttpConnection(strURL);
			if(inputStream != null)
			{
				File directory = new File(c.getCacheDir().getAbsolutePath() + pathDirectory);
				if(!directory.exists())
				{
					directory.mkdirs();
				}
				File file = new File(c.getCacheDir().getAbsolutePath() + pathDirectory + File.separator + fileName);
				saveFile(file, inputStream);
			
				return file;
			}
		}
		catch (Exception e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Builds the path the same way the download does, so the same pathName and fileName find that
	 * file. Returns null when it is absent.
	 */
	public static File readFileFromExternalStorage(String pathName, String fileName)
	{
		File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + pathName + File.separator + fileName);
		return file.exists() ? file : null;
	}
	
	public static File readFileFromCacheDir(Activity a, String pathName, String fileName)
	{
		File file = new File(a.getCacheDir().getAbsoluteFile() + pathName + File.separator + fileName);
		return file.exists() ? file : null;
	}
	
	/**
	 * Returns null when the file is missing or when BitmapFactory can't decode it.
	 */
	public static Bitmap LoadImage(File imageFile, Options BmOptions)
	{
		Bitmap bitmap = null;
		try
		{
			FileInputStream in = new FileInputStream(imageFile);
			try
			{
				bitmap = BitmapFactory.decodeStream(in, null, BmOptions);
			}
			finally
			{
				// A close failure is ignored so that an already decoded bitmap is still returned.
				try { in.close(); } catch (IOException e) { }
			}
		}
		catch (FileNotFoundException e) { }
		
		return bitmap;
	}
	
	public static Bitmap LoadImageFromResources(Resources res, int resourceID, Options BmOptions)
	{
		// A null BmOptions selects the overload without options, so the decoder's defaults apply.
		return BmOptions == null ? BitmapFactory.decodeResource(res, resourceID) : BitmapFactory.decodeResource(res, resourceID, BmOptions);
	}
	
	/**
	 * Any failure, including a non-200 answer where OpenHttpConnection gives null, ends in the
	 * catch and yields null.
	 */
	public static Bitmap LoadImage(String URL, Options BmOptions)
	{
		Bitmap bitmap = null;
		try
		{
			InputStream in = OpenHttpConnection(URL);
			Bitmap decoded = BitmapFactory.decodeStream(in, null, BmOptions);
			in.close();
			bitmap = decoded;
		}
		catch (Exception e) { }

		return bitmap;
	}
	
	public static Bitmap LoadAndShrinkBitmap(Context context, String filePath, int deseableWidth, int deseableHeight)
	{
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels.
		bmpFactoryOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, bmpFactoryOptions);

        // Ratios are rounded up and the larger one wins. Example: a 1000x800 file with a 300x300
        // target gives heightRatio ceil(2.67)=3 and widthRatio ceil(3.33)=4, so inSampleSize is 4
        // and the decode is 250x200.
        int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)deseableHeight);
        int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)deseableWidth);

        // When both ratios are at most 1, inSampleSize keeps its default, so small images are
        // never enlarged.
        if (heightRatio > 1 || widthRatio > 1) 
        {     
        	 if (heightRatio > widthRatio) 
        	 {
        		 bmpFactoryOptions.inSampleSize = heightRatio;    
             } 
        	 else 
        	 {    
        		 bmpFactoryOptions.inSampleSize = widthRatio;
        	 } 
         }

		 int inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

        // With inDensity equal to inTargetDensity the density scale factor is 1, so sampling is
        // the only size change.
        bmpFactoryOptions.inTargetDensity = bmpFactoryOptions.inDensity = inTargetDensity;
        bmpFactoryOptions.inScaled = true;

        // The second pass reuses the same options, now decoding pixels with the chosen sample
        // size.
        bmpFactoryOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, bmpFactoryOptions);
	}

	/**
	 * Same two-pass shrink as LoadAndShrinkBitmap, applied to a resource ID.
	 */
	public static Bitmap LoadAndShrinkBitmapFromResource(Resources res, int resourceID, int deseableWidth, int deseableHeight)
	{
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(res, resourceID, bmpFactoryOptions);

        int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)deseableHeight);
        int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)deseableWidth);

        if (heightRatio > 1 || widthRatio > 1) 
        {     
        	 if (heightRatio > widthRatio) 
        	 {
        		 bmpFactoryOptions.inSampleSize = heightRatio;    
             } 
        	 else 
        	 {    
        		 bmpFactoryOptions.inSampleSize = widthRatio;
        	 } 
         }

		 int inTargetDensity = res.getDisplayMetrics().densityDpi;
         bmpFactoryOptions.inTargetDensity = bmpFactoryOptions.inDensity = inTargetDensity;
         bmpFactoryOptions.inScaled = true;
         bmpFactoryOptions.inJustDecodeBounds = false;

         return BitmapFactory.decodeResource(res, resourceID, bmpFactoryOptions);
	}

	/**
	 * Shrinks by sampling as above, then fits the result into the requested box with aspectRatio.
	 * Only the returned bitmap should be used.
	 */
	public static AspectRatioBitmap LoadShrinkAndAspectRatioBitmapFromResource(Resources res, int resourceID, int deseableWidth, int deseableHeight)
	{
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(res, resourceID, bmpFactoryOptions);

        int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)deseableHeight);
        int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)deseableWidth);

        if (heightRatio > 1 || widthRatio > 1) 
        {     
        	 if (heightRatio > widthRatio) 
        	 {
        		 bmpFactoryOptions.inSampleSize = heightRatio;    
             } 
        	 else 
        	 {    
        		 bmpFactoryOptions.inSampleSize = widthRatio;
        	 } 
         }

         bmpFactoryOptions.inJustDecodeBounds = false;

         // The options are passed on because aspectRatio reads the image ratio from outWidth and
         // outHeight, which the second decode fills in.
         return aspectRatio(BitmapFactory.decodeResource(res, resourceID, bmpFactoryOptions), bmpFactoryOptions, deseableWidth, deseableHeight);
	}

	// Scales the bitmap to fit width x height keeping its ratio; x/y give the offset that centers it
	private static AspectRatioBitmap aspectRatio(Bitmap bitmap, BitmapFactory.Options options, int width, int height)
	{
		AspectRatioBitmap aspectRatioBitmap = new AspectRatioBitmap();
		// Offsets stay 0 when the ratios match and no bands are needed.
		aspectRatioBitmap.x = aspectRatioBitmap.y = 0;

		int bitmapWidth= options.outWidth;
	    int bitmapHeight = options.outHeight;
	    // mRatio holds the image's width/height and bitmapRatio the target box's.
	    float mRatio = (float) options.outWidth / options.outHeight;
	    float bitmapRatio = (float) width / height;
	    int resizedWidth = width;
	    int resizedHeight = height;
	    int bands = NO_BANDS;

	    // If the box is relatively narrower, the width is fitted and the height shrinks. Example:
	    // a 400x200 image (2.0) in a 300x300 box (1.0) gives 300x150 with horizontal bands, and
	    // y=(300-150)/2=75.
	    if (bitmapRatio< mRatio)
	    {
		    resizedWidth = width;
		    resizedHeight = Math.round(resizedWidth / mRatio);
		    bands = HORIZONTAL_BANDS;
	    }
	    else if (bitmapRatio > mRatio)
	    {
		    // If the box is relatively wider, the height is fitted. Example: a 200x400 image (0.5)
		    // in a 300x300 box gives 150x300, and x=75.
		    resizedHeight = height;
		    resizedWidth = Math.round(resizedHeight * mRatio);
		    bands = VERTICAL_BANDS;
	    }

	    // When the ratios are equal, the decoded bitmap is returned unscaled even if its size
	    // differs from the box.
	    if(bands != NO_BANDS)
		{
			Bitmap tmpBitmap = Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);
			// The caller's bitmap is recycled here when a new copy was made, so only the returned
			// bitmap may be used afterwards.
			if(tmpBitmap != bitmap)
			{
				bitmap.recycle();
			}
			bitmap = tmpBitmap;

			if(bands == VERTICAL_BANDS)
			{
				aspectRatioBitmap.x = (width - resizedWidth) / 2;
			}
			else
			{
				aspectRatioBitmap.y = (height - resizedHeight) / 2;
			}
		}

	    aspectRatioBitmap.bitmap = bitmap;

	    return aspectRatioBitmap;
	}

	/**
	 * Returns null for any status but 200, and throws IOException on network failure. The cast
	 * assumes an http or https URL, and the caller owns and closes the returned stream.
	 */
	private static InputStream OpenHttpConnection(String strURL) throws IOException
	{
		InputStream inputStream = null;

		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                inputStream = httpConn.getInputStream();
            }

        return inputStream;
    }

	/**
	 * On success both streams are closed here, so callers must not reuse inputStream. On any
	 * failure the finally block closes both and deletes the partly written file, and the
	 * IOException still reaches the caller.
	 */
	private static File saveFile(File file, InputStream inputStream) throws IOException
	{
		FileOutputStream fileOutputStreamFichero = new FileOutputStream(file);
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesLeidos;
        FileOutputStream fileOutputStream = fileOutputStreamFichero;
        boolean saved = false;

        try
        {
        // The first read is done apart from the loop so that a response with no bytes (read
        // returns -1) is rejected instead of leaving an empty file.
        if((bytesLeidos = inputStream.read(buffer)) <= 0)
        {
        	throw new IOException("No bites url");
        }
        else
        {
	        while (bytesLeidos > 0)
	        {
	            fileOutputStream.write(buffer, 0, bytesLeidos);
	            bytesLeidos = inputStream.read(buffer);
	        }
	        fileOutputStream.close();
			inputStream.close();
        }
        saved = true;
        }
        finally
        {
        	if(!saved)
        	{
        		try { fileOutputStream.close(); } catch (IOException e) { }
        		try { inputStream.close(); } catch (IOException e) { }
        		removeFile(file);
        	}
        }

        return file;
    }
	
	/**
	 * Depth-first: children are removed before their directory, because File.delete fails on a
	 * directory that is not empty. A null argument does nothing.
	 */
	public static void removeFileDirectoryRecursively(File fileToRemove)
	{
		if(fileToRemove != null)
		{
			if(fileToRemove.isDirectory())
			{
				for(File f: fileToRemove.listFiles())
				{
					removeFileDirectoryRecursively(f);
				}
			}

			removeFile(fileToRemove);
		}
	}
	
	/**
	 * Returns false when the file doesn't exist or the delete fails.
	 */
	public static boolean removeFile(File fileToRemove)
	{
		boolean isRemoved = false;
		
		if(fileToRemove.exists())
		{
			isRemoved = fileToRemove.delete();
		}
		
		return isRemoved;
	}
}
