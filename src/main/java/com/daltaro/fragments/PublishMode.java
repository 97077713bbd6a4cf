/*
 * Which picker the fragment's shared list currently shows, or neither.
 */
package com.daltaro.fragments;

enum PublishMode
{
	NONE, HASHTAG, COLOR
}
