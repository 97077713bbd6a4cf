package com.daltaro.fragments;

/**
 * Category of media content type.
 */
public enum VideoEditMode
{
	/**
	 * Kind of media being created; NULL means none chosen.
	 */
	NULL, GIF, VIDEO, MEME
}
