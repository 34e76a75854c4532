package com.gi.touchybooksmotor.actors;

/**
 * Sprite sheets looked up by name, and orientation hooks that GIScene leaves empty.
 */
public interface IGIScene {

	/**
	 * @brief Searches for specific spritesheet with name
	 * @param spriteSheetName Name of the spritesheet
	 * @return The spritesheet actor
	 */
	public GIActor spriteSheetByName(String spriteSheetName);
	
	/**
	 * @brief Add spriteSheet to the scene
	 * @param spritesheetActor GISpriteSheetActor to add
	 */
	public GIActor addSpriteSheet(GIActor spritesheetActor);

	/**
	 * @brief Add spriteSheet to the scene with ZIndex
	 * @param spritesheetActor GISpriteSheetActor to add
	 * @param z ZIndex to add the sprite sheet
	 */
	public GIActor addSpriteSheet(GIActor spritesheetActor, Integer z);

	public void toPortrait();

	public void toLandscape();

}
