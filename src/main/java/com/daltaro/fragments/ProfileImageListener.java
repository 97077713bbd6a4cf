/*
 * Image-load callback for EditProfileFragment. A loaded bitmap becomes the fragment's background,
 * while a failed load falls back to the default avatar through setBackgroundImage and logs the
 * cause.
 */
package com.daltaro.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ImageLoadListener;
import com.daltaro.placeholder.StyleHelper;
import com.evlalio.android.Resource;

class ProfileImageListener extends ImageLoadListener
{
	final EditProfileFragment fragment;

	ProfileImageListener( EditProfileFragment fragment )
	{
		this.fragment = fragment;
	}

	// image loaded: use it as the background
	@Override
	public void onBitmapLoaded( String id, View view, Bitmap bitmap )
	{
		// Set as-is, because the loader's post-processor has already blurred it.
		fragment.backgroundFrame.setBackground( new BitmapDrawable( Resource.getResources(), bitmap ) );
	}

	// loading failed: fall back to the default avatar
	@Override
	public void onLoadingFailed( String id, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason )
	{
		fragment.setBackgroundImage( StyleHelper.getDefaultAvatarIconId() );
		VictoriousHelper.logRequestError( failReason.getCause() );
	}

}
