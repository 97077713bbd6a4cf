/*
 * Names four overlay kinds: none, meme, quote and filter.
 */
package com.daltaro.fragments;

public enum OverlayType
{
  NONE,  MEME,  QUOTE,  FILTER;
  
  private OverlayType() {}
}
