/*
 * Base scene actor: it acts as its own scene, indexes sprite-sheet actors by name, starts the
 * configured background music when entered, and turns off input and stops all sounds before it
 * exits.
 */
package com.gi.touchybooksmotor.actors;

import com.gi.touchybooksmotor.globals.GITBMacros;
import com.gi.touchybooksmotor.managers.GISoundManager;
import com.gi.touchybooksmotor.nodes.GINodeWrapper;

import java.util.HashMap;

public class GIScene extends GIActor implements IGIScene {
	private HashMap<String, Object> spriteSheetActors;
	private String bgMusicFilePath;
	private int bgMusicFadeInterval;

	public GIScene(String name, GINodeWrapper node){
		super(name, node);
		// Checked only when Java assertions are enabled.
		assert(node != null): "A scene must be initialized with a node";
		this.scene = this;
		spriteSheetActors = new HashMap<String, Object>();
		// Starts at the engine's default fade; setBgMusicFadeInterval must be called before
		// onEnter to take effect for that entry.
		this.bgMusicFadeInterval = GITBMacros.GITB_DEFAULT_SOUND_FADE_INTERVAL;
	}
	
	@Override
	public void toLandscape() {
	}

	@Override
	public void toPortrait() {
	}
	
	@Override
	public GIActor spriteSheetByName(String spriteSheetName) {
		return (GIActor) spriteSheetActors.get(spriteSheetName);
	}

	@Override
	public GIActor addSpriteSheet(GIActor spritesheetActor) {
		return addSpriteSheet(spritesheetActor, 0);
	}

	@Override
	public GIActor addSpriteSheet(GIActor spriteSheetActor, Integer z) {
		// Keyed by actor name, so a sheet with a repeated name replaces the earlier one; z is not
		// used and the result is always null.
		this.spriteSheetActors.put(spriteSheetActor.name, spriteSheetActor);
		return null;
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// Music plays only if a path was set before entering.
		if (this.bgMusicFilePath != null) {
			GISoundManager.sharedSoundManager().playBGMusic(this.bgMusicFilePath, this.bgMusicFadeInterval);
		}
	}
	
	@Override
	public void prepareForExit() {
		// Input is turned off first so that no touches arrive while sounds stop and the superclass
		// exits.
		node.setListenToInputs(false);
		GISoundManager.sharedSoundManager().stopAllSounds();
		super.prepareForExit();
	}

	public HashMap<String, Object> getSpriteSheetActors() {
		return spriteSheetActors;
	}

	public void setSpriteSheetActors(HashMap<String, Object> spriteSheetActors) {
		this.spriteSheetActors = spriteSheetActors;
	}

	public String getBgMusicFilePath() {
		return bgMusicFilePath;
	}

	public void setBgMusicFilePath(String bgMusicFilePath) {
		this.bgMusicFilePath = bgMusicFilePath;
	}

	public int getBgMusicFadeInterval() {
		return bgMusicFadeInterval;
	}

	public void setBgMusicFadeInterval(int bgMusicFadeInterval) {
		this.bgMusicFadeInterval = bgMusicFadeInterval;
	}	
}
