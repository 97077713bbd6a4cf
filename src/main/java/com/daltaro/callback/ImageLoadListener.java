package com.daltaro.callback;

import android.graphics.Bitmap;
import android.view.View;

import com.daltaro.imaging.DebugLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image loading listener that passes only non-null bitmaps to onBitmapLoaded()
 * and reports a null bitmap through onLoadingFailed() as an IO error.
 */
public abstract class ImageLoadListener extends SimpleImageLoadingListener
{
	private static final String TAG = "Victorious: " + ImageLoadListener.class.getName();

	/**
	 * Subclasses should do their thing here with their non-null bitmap!
	 */
	public abstract void onBitmapLoaded(final String pImageUri, final View pView, final Bitmap pBitmap);

	/**
	 * Final so subclasses cannot bypass the null check; a null bitmap is rerouted to
	 * onLoadingFailed() as an IO_ERROR instead of reaching onBitmapLoaded().
	 */
	@Override
	public final void onLoadingComplete(final String pImageUri, final View pView, final Bitmap pBitmap)
	{
		if (pBitmap != null)
		{
			onBitmapLoaded(pImageUri, pView, pBitmap);
		}
		else
		{
			final String errorMessage = "onLoadingComplete() attempting to load a null bitmap: " + pImageUri;
			DebugLog.error(TAG, errorMessage);

			// The Throwable carries the same message that was logged, so failure handlers see the
			// image URI.
			FailReason exception = new FailReason( FailReason.FailType.IO_ERROR, new Throwable(errorMessage) );
			onLoadingFailed(pImageUri, pView, exception);
		}
	}
}
