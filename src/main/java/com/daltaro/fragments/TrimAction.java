/*
 * Selects which owner operation TrimTask runs: GIF setup, GIF trim or video trim.
 */
package com.daltaro.fragments;

public enum TrimAction
{
	GIF_SETUP, TRIM_GIF, TRIM_VIDEO
}
