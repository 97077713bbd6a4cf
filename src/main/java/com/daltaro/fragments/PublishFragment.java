/*
 * Package-private fields let subclasses and same-package adapters share the selection without
 * accessors; both indexes start at 0.
 */
package com.daltaro.fragments;

import com.evlalio.android.Tools;

/**
 * Base of the editors that put text over media: holds the chosen overlay type and font, whose
 * rows PublishTypeAdapter and FontAdapter highlight.
 */
public abstract class PublishFragment extends BaseFragment
{
	Tools tools;

	int selectedTypeIndex;

	int selectedFontIndex;
}
