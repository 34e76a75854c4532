package com.gi.touchybooksmotor.managers;

import com.gi.androidutilities.main.ActivityUtility;
import com.gi.libraryutility.util.sound.SimpleAudioEngine;
import com.gi.libraryutility.util.sound.SoundPoolNook;
import com.gi.touchybooksmotor.globals.GIEbookModelLocator;
import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.views.GIEbookWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.actions.CCScheduler;

/**
 * Singleton that wraps SimpleAudioEngine for looping background music and for sound effects. Fades
 * are driven by update(), which CCScheduler calls each frame while a fade is scheduled.
 */
public class GISoundManager  implements IGISoundManager
{	
    /**
     * Created lazily by sharedSoundManager(). end() resets it to null, so the next call builds a
     * fresh instance.
     */
    private static GISoundManager sharedSoundManager = null;

    
    /*SM_TRANSICTIONSTATE*/
    
    public static final int  SM_TRANSITION_STATE_NONE = 0;
    /**
     * Values of transitionState, read by update() to decide whether volume is falling, rising or
     * left alone.
     */
    public static final int  SM_TRANSITION_STATE_FADE_OUT = 1;
    public static final int SM_TRANSITION_STATE_FADE_IN = 2;
    
    /**
     * Return a Singleton instance
     * @return
     * @category IGISoundManager
     */
    public static GISoundManager sharedSoundManager()
    {
        if (sharedSoundManager == null)
        {
            sharedSoundManager = new GISoundManager();
        }
        return sharedSoundManager;
    }
    
    /**
     * Initializes the shared audio engine
     * @category IGISoundManager
     */
    public GISoundManager()
    {
        // Touches the shared engine so it exists before any play or stop call.
        SimpleAudioEngine.sharedEngine();
    }
    
    /**
     * Indicates if background music is enabled or not.
     * @category IGISoundManager
     */
    private boolean bgMusicEnabled = true;

    /**
     * Enable/Disable background music
     * @param enable
     * @category IGISoundManager
     */
    public void enableBgMusic(boolean enable)
       {
    	   // Only the flag changes; music already playing keeps playing. The flag blocks later
    	   // playBGMusic and fade-in starts.
    	   if (bgMusicEnabled != enable)
    	   {
    		   bgMusicEnabled = enable;
    	   }    	
       }

    
    private String bgMusic;
    
    /**
     * Plays the current background music from the start
     * @category IGISoundManager
     */
    public void playBGMusic()
    {        
    	// Nothing happens unless music is enabled and a track path has been set.
    	if(bgMusicEnabled && bgMusic!=null)
    	{
    		// Cancels any running fade first so update() cannot change the volume of the restarted
    		// track. The volume is then forced back to full.
    		unscheduleUpdate();
    		SimpleAudioEngine audioEngine = SimpleAudioEngine.sharedEngine();
	        audioEngine.stopBackgroundMusic();
	        audioEngine.setbackgroundMusicVolume(1, 1);
	        transitionState = SM_TRANSITION_STATE_NONE;
	        try {
				// Plays in a loop. An IOException is only printed, and the music stays stopped.
				audioEngine.playBackgroundMusic(ActivityUtility.getActivityActual(), bgMusic, true,GIEbookWindow.isInAsset());
			} catch (IOException e) {
				e.printStackTrace();
			}
        
    	}
    }
    
    
    
    /**
     * Plays a background music using the specified path
     * @param filePath
     * @category IGISoundManager
     */
    public void playBGMusic(String filePath)
    {        
    	// A trailing .aac is rewritten to .ogg before comparing, so bgMusic always holds the
    	// rewritten path.
    	filePath = changeSoundsAac(filePath);
    	
    	// && binds tighter than ||. The track restarts when the path differs, or when nothing is
    	// playing even if the path is the same.
    	if (filePath!=null && !filePath.equals(bgMusic) || !SimpleAudioEngine.sharedEngine().isBackgroundMusicPlaying()) 
    	{
    		bgMusic = filePath;    	
        playBGMusic();        
    	}
    }
    
    /**
     * When true, the fade-out in update() is followed by a fade-in of bgMusic instead of ending
     * silent.
     */
    private boolean changingBgMusic = false;
    private int transitionState;
    /**
     * Seconds elapsed in the current fade. It is reset to 0 whenever a fade starts.
     */
    private float fadeAcum;
    /**
     * Volume change per second. For example, a value of 0.5 takes a full 0 to 1 fade 2 seconds.
     */
    private float fadeRatio = 1;
    
    public void playBGMusicWithFadeInInterval(float t)
    {
    	// t of 0 plays at once at full volume. Otherwise the current bgMusic fades in from
    	// silence.
    	if(0 == t )
    	{
    		playBGMusic();
    	}
    	else if(bgMusicEnabled)
    	{
    		unscheduleUpdate();    		
    		// The volume reaches 1 after t seconds. For example, t = 4 gives 0.25 per second.
    		fadeRatio = 1/t;
    		fadeInBgMusic();
    	}
    }
    
    
    /**
     * Plays a background music using the specified path, and an interval of 
     * time to handle transition
     * @param filePath
     * @category IGISoundManager
     */
    public void playBGMusic(String filePath, float t)
    {     
    	filePath = changeSoundsAac(filePath);
    	
    	// Unlike playBGMusic(String), the same path is ignored here even when nothing is playing.
    	if(filePath !=null && !filePath.equals(bgMusic))
    	{
        // Set before the t == 0 branch, so playBGMusic() starts the new file.
        bgMusic = filePath;
        /* In case t is zero play the BG Music inmediately*/
        if(0 == t )
        {
            playBGMusic();
        }
        else if(bgMusicEnabled)
        {
        	unscheduleUpdate();
	        changingBgMusic = bgMusic!=null;
	        bgMusic = filePath;
	        // Doubled because t covers both the fade-out and the fade-in. For example, t = 2 gives
	        // 1 per second, so each half lasts 1 second.
	        fadeRatio =( (1/t) * 2);
        	
        	if(changingBgMusic)
        	{
            fadeOutBgMusic();
        	}            	
        	else
        	{
        		fadeInBgMusic();
        	}            
        }
    }
    }
    
    /**
     * Called by CCScheduler with dt in seconds. Volume moves linearly by fadeAcum * fadeRatio and
     * is clamped to 0..1.
     */
    public void update( float dt)
    {
    	SimpleAudioEngine audioEngine = SimpleAudioEngine.sharedEngine();
    	
    	switch (transitionState) 
    	{
    	
    	case(SM_TRANSITION_STATE_FADE_OUT):{
    		// The exact-zero test works because the branch below clamps with Math.max to exactly
    		// 0. The stop happens on the frame after 0 is reached.
    		if( (0 == audioEngine.getBackgroundVolumeLeft() &&  0 == audioEngine.getBackgroundVolumeRight()) )
    		{
    			unscheduleUpdate();
		            audioEngine.stopBackgroundMusic();
		            // On a track change, the new bgMusic now fades in from 0 at the same
		            // fadeRatio. Otherwise the fade simply ends.
		            if (changingBgMusic)
		            {
		            	fadeInBgMusic();
		            }           
		            else
		            {
		            	transitionState = SM_TRANSITION_STATE_NONE;
		            }
    		}
    		else
    		{
    			fadeAcum += dt;                
    			// Example: with fadeRatio 0.5, after 1.2 seconds the volume is 1 - 0.6 = 0.4.
    			float max = Math.max(0,1 - (fadeAcum * fadeRatio));
    			audioEngine.setbackgroundMusicVolume(max, max);
    		}
    			
		}break;
		case (SM_TRANSITION_STATE_FADE_IN):
		{
			// Equality with 1 is reached because the branch below clamps with Math.min to exactly
			// 1.
			if( (audioEngine.getBackgroundVolumeLeft() == 1 && audioEngine.getBackgroundVolumeRight() == 1))
			{
				unscheduleUpdate();
	    		// Cleared so a later fade-out stops the music instead of fading the track back in.
	    		changingBgMusic = false;
	    		transitionState = SM_TRANSITION_STATE_NONE;			
    		}
			else
			{
				fadeAcum += dt;
			    float min = Math.min(1,(fadeAcum * fadeRatio));
			    audioEngine.setbackgroundMusicVolume(min, min);
			}		
		}break;
		default:
			break;
		}
    }
    
    /**
     * Stops current background music
     * @category IGISoundManager
     */
    public void stopBGMusic()
    {
        // Unscheduled first so a pending fade cannot restart the track through update() after the
        // stop.
        unscheduleUpdate();
        SimpleAudioEngine audioEngine = SimpleAudioEngine.sharedEngine();
        audioEngine.stopBackgroundMusic();
    }
    
    
    /**
     * Despite the name, this fades the music out over t seconds; t of 0 stops at once. It ignores
     * bgMusicEnabled.
     */
    public void stopBGMusicWithFadeInInterval(float t)
    {
    	if(0 == t )
    	{
    		stopBGMusic();
    	}
    	else
    	{
    		unscheduleUpdate();    		
    		// For example, t = 2 lowers the volume by 0.5 per second, so it reaches silence after
    		// 2 seconds.
    		fadeRatio = 1/t;
    		fadeOutBgMusic();
    	}
    }
    
    
    /**
     * Indicates if sounds effects are enabled or disabled with this flag.
     * @category IGISoundManager
     */
    private boolean fxEnabled = true;
    
    /**
     * Enable/Disable sounds effects
     * @param enable
     * @category IGISoundManager
     */
    public void enableSoundsEffects(boolean enable)
    {
       // Disabling stops every effect and clears the tracked ids. Enabling does not resume
       // anything.
       fxEnabled = enable;
        /*
         * Every time sound effects are disabled we must stop all playing effect   
         */
        if (!enable)
        {
            stopAllSounds();
        }
    }
    
    /**
     * A dictionary to track sounds effects Identifiers to handle every sound separately as our requirement demands.
     * @category IGISoundManager
     */
    private HashMap<String,String> fxPlayed = new HashMap<String, String>();
   
    
    /**
     * Plays a sound effect; voice sounds only play in read mode 1
     * @param filePath
     * @category IGISoundManager
     */
    public void playSound(String filePath)
    {    	
    	filePath = changeSoundsAac(filePath);
    	
    	try
    	{
                if (fxEnabled)
                {
                	
                	// The last segment after File.separator is what is tested for the voice
                	// prefix.
                	String[] soundPath = filePath.split(File.separator);
                	String song = soundPath[soundPath.length-1];
                	
                	Boolean isVoice = song.contains(GITBMacros.GITB_VOICE_PREFIX);
                	// Voice effects play only in read mode 1. All other effects play whenever
                	// effects are enabled.
                	if(!isVoice || (isVoice && GIEbookModelLocator.sharedGIEbookModelLocator().getReadMode()==1))
                	{
                	// When isNook22() is true, effects go through SoundPoolNook and are not
                	// recorded in fxPlayed.
                	if(SoundPoolNook.getInstance().isNook22())
                		SoundPoolNook.getInstance().playSoundPool(ActivityUtility.getActivityActual(), filePath,GIEbookWindow.isInAsset());
                	else
                	{
	                String soundId = SimpleAudioEngine.sharedEngine().playEffect(ActivityUtility.getActivityActual(), filePath,GIEbookWindow.isInAsset());
	                // Keyed by the rewritten path. Replaying the same path overwrites the earlier
	                // id, so only the latest instance can be paused or stopped.
	                fxPlayed.put(filePath, soundId);
                	}
                }
                }
    	}
    	catch(Exception e)
    	{
    		// Engine failures are printed and ignored, and the effect is not tracked.
    		e.printStackTrace();
    	}
    }
    
    
    public void pauseSound(String filePath)
    {
    	filePath = changeSoundsAac(filePath);
    	if(SoundPoolNook.getInstance().isNook22())
    		SoundPoolNook.getInstance().pauseSound(filePath);
    	else
    	{
	    	String soundId = fxPlayed.get(filePath);
	    	if (soundId!=null)
	    	{	        	
	        SimpleAudioEngine.sharedEngine().pauseEffect(soundId);
	    	}
    	}
    }
    
    
    /**
     * Pause all sounds effects
     * @category IGISoundManager
     */
    public void pauseAllSounds()
    {    	
    	// fxPlayed is null only after end() has released this instance.
    	if (fxPlayed!=null)
    	{
    		
        // Keys are copied into a list before looping. HashMap order is unspecified, so the reverse
        // loop gives no particular order.
        List<String> keys = new ArrayList<String>(fxPlayed.keySet());
        for (int i = keys.size()-1; i >=0; i--)
        {
            String key = keys.get(i);
            pauseSound(key);
        }
    	}
    }
    
    public void resumeSound(String filePath)
    {
    	filePath = changeSoundsAac(filePath);
    	String soundId = fxPlayed.get(filePath);
    	if (soundId!=null)
    	{
    		if(SoundPoolNook.getInstance().isNook22())
    			SoundPoolNook.getInstance().resumeSound(filePath);
    		else
    			SimpleAudioEngine.sharedEngine().resumeEffect(soundId);
    	}
    }
    
    /**
     * Resume all sounds
     * @category IGISoundManager
     */
    public void resumeAllSounds()
    {
    	if (fxPlayed!=null)
    	{
        List<String> keys = new ArrayList<String>(fxPlayed.keySet());
        for (int i = keys.size()-1; i >=0; i--)
        {
            String key = keys.get(i);
            resumeSound(key);   
        }
    	}
    }
    
    /**
     * Stop a sound if it is playing. The file path is the key that tracks the sound Identifier.
     * @param filePath
     * @category IGISoundManager
     */
    public void stopSound(String filePath)
    {    	
    	filePath = changeSoundsAac(filePath);
    	if(SoundPoolNook.getInstance().isNook22())
    		SoundPoolNook.getInstance().stopSound(filePath);
    	else
    	{
	    	String soundId = fxPlayed.get(filePath);
	    	if (soundId != null)
	    	{	        	
	        SimpleAudioEngine.sharedEngine().stopEffect(soundId);
	    	}
    	}
    }
    
    /**
     * Stop all sounds and removes from sounds list 
     * @category IGISoundManager
     */
    public void stopAllSounds()
    {
    	if(SoundPoolNook.getInstance().isNook22())
    		SoundPoolNook.getInstance().stopAllSounds();
    	else
    	{
    		synchronized (fxPlayed) 
    		{	    	
    				if (fxPlayed!=null)
    				{
	    	        List<String> keys = new ArrayList<String>(fxPlayed.keySet());
	    	        for (int i = keys.size()-1; i >=0; i--)
	    	        {
	    	            String key = keys.get(i);
	    	            SimpleAudioEngine.sharedEngine().stopEffect(fxPlayed.get(key));
	    	        }
    				}
	    	        // Cleared so that later pause, resume or stop calls find no stale ids.
	    	        fxPlayed.clear();
    		}
            SimpleAudioEngine.sharedEngine().releaseAllEffects();
            
    	}
    }
    
    
    /**
     * Stops update() calls. The shown fade starters call this before starting a fade, so two fades
     * never drive the volume at once.
     */
    public void unscheduleUpdate()
    {
    	CCScheduler scheduler = CCScheduler.sharedScheduler();
        scheduler.unscheduleUpdate(this);
    }
    
    /**
     * Fade out the background music to stop the song
     * @category IGISoundManager
     */
    public void fadeOutBgMusic()
    {
    	try{
        
        SimpleAudioEngine audioEngine = SimpleAudioEngine.sharedEngine();
        // A fade-out always starts from full volume, whatever the current volume is.
        audioEngine.setbackgroundMusicVolume(1, 1);
        fadeAcum = 0f;
        transitionState = SM_TRANSITION_STATE_FADE_OUT;
        // Priority 0, not paused. update(dt) then runs every frame until unscheduleUpdate().
        CCScheduler.sharedScheduler().scheduleUpdate(this, 0, false);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Fade in the background music to start the song
     * @category IGISoundManager
     */
    public void fadeInBgMusic()
       {
    	try{
	        SimpleAudioEngine audioEngine = SimpleAudioEngine.sharedEngine();
	        // The volume is set to 0 before the track starts, so the track begins silent.
	        audioEngine.setbackgroundMusicVolume(0, 0);
	        fadeAcum = 0f;
	        transitionState = SM_TRANSITION_STATE_FADE_IN;
            
			
			// Does not check bgMusicEnabled. It plays whatever bgMusic holds, looping.
			audioEngine.playBackgroundMusic(ActivityUtility.getActivityActual(), bgMusic, true,GIEbookWindow.isInAsset());
	        CCScheduler.sharedScheduler().scheduleUpdate(this, 0, false);
    	}catch (Exception e){
    			e.printStackTrace();
    	}
       }
    
    /**
     * Clears the effect map and drops the singleton. Audio and any scheduled fade are left as they
     * are.
     */
    public static void end()
    {
    	if (sharedSoundManager != null){
    		if (sharedSoundManager.fxPlayed != null){
	    		sharedSoundManager.fxPlayed.clear();
	    		sharedSoundManager.fxPlayed = null;
    		}
    		
    	}
    	sharedSoundManager = null;
    }
    
    /**
     * filePath must be non-null. Only a trailing .aac is replaced; for example, "p1/intro.aac"
     * becomes "p1/intro.ogg", and any other path is returned unchanged.
     */
    private String changeSoundsAac(String filePath) {
    	/* Cambiar aac por ogg*/
    	String newFile = filePath;
    	if (filePath.endsWith(".aac"))
    	{
    		newFile = filePath.substring(0, filePath.lastIndexOf(".aac"));
    		newFile += ".ogg";
    	}
    	return newFile;
	}
    

	public boolean isBgMusicEnabled()
	{
		return bgMusicEnabled;		
	}
	
	public boolean isFxEnabled()
	{
		return fxEnabled;		
	}
}
