/*
 * Builds a frame animation for an actor from its parameters: a frame count, an object name, an
 * optional restore flag and an optional explicit list of frame names. It first makes sure the
 * frames are in the shared sprite-frame cache, loading the object's plist from assets or, outside
 * assets, parsing the plist file and pairing it with a texture loaded from the matching png path.
 * The frames are then added in order to a CCAnimation, which is wrapped in CCAnimateGenera with
 * the inherited duration and the restore flag.
 */
package com.gi.touchybooksmotor.actions;

import android.util.Log;

import com.gi.cocos2dgenera.actions.interval.CCAnimateGenera;
import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.factories.GINodeFactory;
import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.views.GIEbookWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.utils.PlistParser;

public class GIActionAnimate extends GIActionWrapper
{
	public GIActionAnimate(String _type, HashMap<String, Object> _data, GIActor _owner)
	{
		super(_type, _data, _owner);
	}

	@Override
	public void configureActionNode()
	{
		// If parameter 0 is not a numeric string the error is only logged and the count stays 0,
		// so without a sprite list the animation gets no frames.
		Integer frames = 0;
		Boolean restore = true;
		String objectName = null;
		try
		{
			frames = Integer.parseInt((String) actionParameters.get(0));
		}
		catch (NumberFormatException e)
		{
			Log.e(GIActionAnimate.class.getSimpleName(), e.getMessage());
		}
		objectName = (String) actionParameters.get(1);

		// Parameter 2 may arrive as a Boolean or as a String such as "false". The cast is tried
		// first and a ClassCastException falls back to parsing; when the parameter is absent,
		// restore stays true.
		if (actionParameters.size() > 2)
		{
			try
			{
				// The restore parameter is boolean
				restore = ((Boolean) actionParameters.get(2));
			}
			catch (ClassCastException e)
			{
				// The restore parameter is String, Conversion Necessary
				restore = Boolean.parseBoolean(((String) actionParameters.get(2)));
			}
		}

		ArrayList<String> sprites = null;
		// An explicit sprite list overrides the frame count: ["a.png","b.png"] makes frames 2
		// whatever parameter 0 said.
		if (actionParameters.size() > 3)
		{
			sprites = (ArrayList<String>) actionParameters.get(3);
			frames = sprites.size();
		}

		String firstFrameName;
		if (sprites != null && !sprites.isEmpty())
		{
			firstFrameName = sprites.get(0);
		}
		else
		{
			firstFrameName = String.format("%s-frame-0.png", objectName);
		}

		// Only the first frame is probed; if it is already cached, the whole set is treated as
		// loaded and no plist is read.
		CCSpriteFrame sf = CCSpriteFrameCache.spriteFrameByName(firstFrameName);

		// Is not injected, try to inject the objects
		if (sf == null)
		{
			// The sheet is resolved as "<objectName>.plist", so "bird" gives "bird.plist". Outside
			// assets, replaceExtension derives the texture path from it with a png extension.
			String filePath = GIEbookModelLocator.sharedGIEbookModelLocator().pathForResource(String.format("%s.plist", objectName));
			if (GIEbookWindow.isInAsset())
			{
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(filePath);
			}
			else
			{
				try
				{
					String texturePath = GIEbookModelLocator.sharedGIEbookModelLocator().replaceExtension(filePath, "png");

					CCTexture2D ccTexture2D = GINodeFactory.sharedGINodeFactory().getTextureFromExternalPath(texturePath);
					File file = new File(filePath);
					InputStream is = new FileInputStream(file);
					HashMap<String, Object> hashMapPlist;
					// The stream is closed in finally even if parsing throws. A missing file or
					// read error is only printed, which leaves these frames out of the cache.
					try
					{
						hashMapPlist = PlistParser.parse(is);
					}
					finally
					{
						is.close();
					}

					CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(hashMapPlist, ccTexture2D);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}

		CCAnimation animation = CCAnimation.animation(objectName);
		// Without a sprite list, names follow "<objectName>-frame-<i>.png": frames 3 and "bird"
		// give bird-frame-0.png through bird-frame-2.png.
		for (int i = 0; i < frames; i++)
		{
			String frameName;
			if (sprites != null)
			{
				frameName = sprites.get(i);
			}
			else
			{
				frameName = String.format("%s-frame-%d.png", objectName, i);
			}
			animation.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(frameName));
		}

		cc2dAction = CCAnimateGenera.action(actionDuration, animation, restore);
	}

}
