package com.daltaro.activities;

/**
 * Specifies the general mode to use when capturing, editing or previewing media.
 */
public enum MediaCreationMode
{
	/** Creating a new still image. */
	IMAGE, IMAGE_PROFILE,
	/** Creating a new video. */
	VIDEO,
	
	/** Editing a still image. */
	IMAGE_EDIT,
	/** Editing a video. */
	VIDEO_EDIT,
	
	/** Editing a GIF animation. */
	GIF_EDIT,
	
	/** Previewing an existing still image before publishing. */
	IMAGE_PUBLISH,
	
	/** Previewing an existing video before publishing. */
	VIDEO_PUBLISH,

	/** Previewing an existing GIF animation before publishing. */
	GIF_PUBLISH,
	
	/**
	 * These follow the publish modes. Inserting constants earlier in the list shifts the ordinals
	 * of all the constants after it.
	 */
	IMAGE_REMIX,
	
	IMAGE_REMIX_MEME,
	
	VIDEO_REMIX,
	
	VIDEO_REMIX_GIF,
	
	VIDEO_REMIX_MEME
}
