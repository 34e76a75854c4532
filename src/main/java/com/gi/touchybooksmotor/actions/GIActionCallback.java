/*
 * Holds the data prepared by an action wrapper and carries out the matching effect when CCCallFunc
 * invokes one of its methods by name. The shape of callbackData depends on the method. It is a
 * plain String for readModeChange, playSound and applicationLaunchURL, and a list whose element 0
 * is an actor name for the actor-based methods, which actorFromCallbackData resolves against the
 * current scene. Each method casts the data itself, so a wrapper must supply the shape its method
 * expects, or the call fails with ClassCastException when it fires.
 */
package com.gi.touchybooksmotor.actions;

import android.content.Intent;
import android.net.Uri;

import com.gi.androidutilities.main.ActivityUtility;
import com.gi.touchybooksmotor.actors.GIActor;
import com.gi.touchybooksmotor.actors.GIActorParticle;
import com.gi.touchybooksmotor.globals.ConstantAndroid;
import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.GISceneManager;
import com.gi.touchybooksmotor.managers.GISoundManager;
import com.gi.touchybooksmotor.tools.ConversionCasting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GIActionCallback implements IGIActionCallback
{
	/**
	 * Set once in the constructor; its type is fixed by the wrapper that created this callback and
	 * the method it names.
	 */
	private Object callbackData;

	public GIActionCallback(Object _callbackData)
	{
		callbackData = _callbackData;
	}

	/**
	 * Allow to hide or show an actor.
	 */
	@Override
	public void enableActor()
	{
		List<Object> tmp;
		tmp = (List<Object>) callbackData;

		GIActor actor = actorFromCallbackData();

		// Element 1 is the active flag, converted through ConversionCasting.getBoolean before it
		// is applied.
		actor.setActive(ConversionCasting.getBoolean(tmp.get(1)));
	}

	@Override
	public void particleStop()
	{
		GIActor particle = actorFromCallbackData();
		List<Object> tmp;
		tmp = (List<Object>) callbackData;
		// The assertion runs only when assertions are enabled; otherwise a non-particle actor
		// fails at the cast below with ClassCastException.
		assert (particle instanceof GIActorParticle) : String.format("Actor %s is not particle kind", (String) tmp.get(0));

		((GIActorParticle) particle).stopSystem();
	}

	@Override
	public void particleStart()
	{
		GIActor particle = actorFromCallbackData();
		List<Object> tmp;
		tmp = (List<Object>) callbackData;
		assert (particle instanceof GIActorParticle) : String.format("Actor %s is not particle kind", (String) tmp.get(0));

		((GIActorParticle) particle).resetSystem();
	}

	@Override
	public void particleChange()
	{
		List<Object> tmp;
		tmp = (List<Object>) callbackData;
		GIActor particle = actorFromCallbackData();
		// Element 1 must be a HashMap of particle properties, which is handed to
		// changePropierties.
		assert (particle instanceof GIActorParticle) : String.format("Actor %s is not particle kind", (String) tmp.get(0));

		((GIActorParticle) particle).changePropierties((HashMap<String, Object>) tmp.get(1));
	}

	@Override
	public void zIndexChange()
	{
		List<Object> tmp;
		tmp = (List<Object>) callbackData;
		GIActor actor = actorFromCallbackData();

		// Element 1 equal to ConstantAndroid.ZMAX sends the actor to Integer.MAX_VALUE, the
		// highest z index possible. Any other value must be a numeric string: "5" gives index 5,
		// and a non-numeric string throws NumberFormatException.
		if (tmp.get(1).equals(ConstantAndroid.ZMAX))
		{
			actor.sendAtZIndex(Integer.MAX_VALUE);
		}
		else
		{
			Integer zIndex = Integer.parseInt((String) tmp.get(1));
			actor.sendAtZIndex(zIndex);
		}

	}

	@Override
	public void readModeChange()
	{
		String readMode = (String) callbackData;
		// Change modes
		if (readMode.equalsIgnoreCase(GITBMacros.GITB_READ_IT_FOR_ME))
		{
			GIEbookModelLocator.sharedGIEbookModelLocator().setReadMode(1);
		}
		else if (readMode.equalsIgnoreCase(GITBMacros.GITB_READ_IT_MYSELF))
		{
			GIEbookModelLocator.sharedGIEbookModelLocator().setReadMode(0);
		}
		else
		{
			assert (false) : String.format("Read mode %s not valid", readMode);
		}
	}

	@Override
	public void playSound()
	{
		// We obtain the filename from the callback
		String sound = (String) callbackData;
		// The file name is resolved to a resource path before playback.
		GISoundManager.sharedSoundManager().playSound(GIEbookModelLocator.sharedGIEbookModelLocator().pathForResource(sound));
	}

	@Override
	public void exitAndShowEbookDescription()
	{
		// The flag is a shared static and is set before exit so that the exit sequence sees it;
		// exit() clears it instead.
		GITBMacros.showEbookDescriptionOnExit = true;
		GISceneManager.sharedGISceneManager().exit(null);
	}

	@Override
	public void exit()
	{
		GITBMacros.showEbookDescriptionOnExit = false;
		GISceneManager.sharedGISceneManager().exit(null);

	}

	@Override
	public void changeScene()
	{
		List<Object> tmp;
		tmp = (List<Object>) callbackData;
		String scene = (String) tmp.get(0);
		GISceneManager.sharedGISceneManager().gotoScene(scene);
	}

	@Override
	public void applicationLaunchURL()
	{
		// The string is opened with an ACTION_VIEW intent from the current activity, so any scheme
		// with a handler works. startActivity throws ActivityNotFoundException when no activity
		// can handle it.
		Uri uri = Uri.parse((String) callbackData);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ActivityUtility.getActivityActual().startActivity(intent);
	}

	@Override
	public void vibrate()
	{

	}

	@Override
	public void changeBGMusic()
	{
		GIEbookModelLocator modelLocator = GIEbookModelLocator.sharedGIEbookModelLocator();
		ArrayList<Object> tmp = (ArrayList<Object>) callbackData;

		String newFile = (String) tmp.get(0);
		// The name is completed with an mp3 extension and resolved to a resource path. Element 1,
		// when present, is the fade interval and must be a Float.
		String filePath = modelLocator.pathForResource(modelLocator.completeFile(newFile, "mp3"));
		// Without element 1, the new music starts with no fade.
		float fadeInterval = 0f;
		if (tmp.size() > 1)
		{
			fadeInterval = (Float) tmp.get(1);
		}

		GISoundManager.sharedSoundManager().playBGMusic(filePath, fadeInterval);
	}

	@Override
	public void changeState()
	{
		List<Object> tmp;
		tmp = (List<Object>) callbackData;

		GIActor actor = actorFromCallbackData();
		String newState = (String) tmp.get(1);
		// When the name matches no actor in the current scene, nothing happens.
		if (actor != null)
		{
			actor.setState(newState);
			actor.getState();
		}
	}

	@Override
	public void changeTexture()
	{
		List<Object> tmp;
		tmp = (List<Object>) callbackData;

		GIActor actor = actorFromCallbackData();

		// The image name is taken from the last element: ["hero","hero2.png"] gives "hero2.png".
		String imageName = (String) tmp.get(tmp.size() - 1);
		actor.changeTexture(imageName);
	}

	@Override
	public void enableBGMusic()
	{
		List<Object> tmp;
		tmp = (List<Object>) callbackData;
		// Element 0 must be a Boolean: true plays and false stops the background music. The fade
		// uses element 1 when present and 0 otherwise.
		Boolean enableMusic = (Boolean) tmp.get(0);
		Float fadeInterval = 0f;
		if (tmp.size() > 1)
		{
			fadeInterval = (Float) tmp.get(1);
		}

		if (enableMusic)
		{
			GISoundManager.sharedSoundManager().playBGMusicWithFadeInInterval(fadeInterval);
		}
		else
		{
			GISoundManager.sharedSoundManager().stopBGMusicWithFadeInInterval(fadeInterval);
		}
	}

	@Override
	public void stopActorAnimation()
	{
		GIActor actor = actorFromCallbackData();
		List<Object> tmp;
		tmp = (List<Object>) callbackData;

		// The named action is stopped only when the actor was found.
		if (actor != null)
		{
			actor.stopActionNamed((String) tmp.get(1));
		}
	}

	@Override
	public void animateActor()
	{
		List<Object> tmp;
		tmp = (List<Object>) callbackData;

		GIActor actor = actorFromCallbackData();

		if (actor != null)
		{
			actor.runActionNamed((String) tmp.get(1));
		}
	}

	@Override
	public void dropEnd()
	{
		GIActor actorDragged = actorFromCallbackData();

		List<Object> tmp;
		tmp = (List<Object>) callbackData;

		// Element 1 is the list of action maps. The dragged actor searches them with the "dropEnd"
		// tag here, and with "dragging" in highlight.
		ArrayList<HashMap<String, Object>> actions = (ArrayList<HashMap<String, Object>>) tmp.get(1);

		actorDragged.searchTargetAndRunAction(actions, "dropEnd");
	}

	@Override
	public void highlight()
	{
		GIActor actorDragged = actorFromCallbackData();

		List<Object> tmp;
		tmp = (List<Object>) callbackData;

		ArrayList<HashMap<String, Object>> actions = (ArrayList<HashMap<String, Object>>) tmp.get(1);

		actorDragged.searchTargetAndRunAction(actions, "dragging");
	}

	/**
	 * Looks up the name in element 0 among the current scene's children and returns what
	 * childByName gives. Some callers check the result for null and others use it directly.
	 */
	private GIActor actorFromCallbackData()
	{
		List<Object> tmp;
		tmp = (List<Object>) callbackData;

		GIActor actor = GISceneManager.sharedGISceneManager().getCurrentScene().childByName((String) tmp.get(0));
		return actor;
	}
}
