/*
 * Pulls one preview frame from the owner's video on a background thread and scales it to the given
 * size. On the UI thread it puts the frame into the index-th weakly held frame view and hides the
 * matching loading bar.
 */
package com.daltaro.fragments;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import com.evlalio.util.IO;

public class FrameThumbnailTask extends AsyncTask<Void, Void, Bitmap>
{
	final EditVideoFragment owner;
	int width;
	int height;
	int index;

	public FrameThumbnailTask( EditVideoFragment owner, int width, int height, int index )
	{
		this.owner = owner;
		this.width = width;
		this.height = height;
		this.index = index;
	}

	protected Bitmap extractFrame( Void... params )
	{
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource( owner.videoFile.getAbsolutePath() );

		// Frames are spaced evenly across the clip. For example, index 2 with 10 views and
		// videoDuration 30 gives 2/10 × 30000 = 6000, which getFrameAtTime reads as microseconds.
		int ms = Double.valueOf( index / (double) owner.frameViews.size() * ( owner.videoDuration * 1000 ) ).intValue();
		Bitmap temp = retriever.getFrameAtTime( ms );
		if ( temp != null )
		{
			bitmap = Bitmap.createScaledBitmap( temp, width, height, false );
		}
		IO.close(retriever);
		return bitmap;
	}


	protected void showFrame( Bitmap bitmap )
	{
		if ( bitmap != null )
		{
			// Views are held weakly, so a frame whose view has been collected is dropped.
			ImageView frameView = owner.frameViews.get( index ).get();
			if ( frameView != null )
			{
				frameView.setImageBitmap( bitmap );

				// The bounds check allows for loadingBars being shorter than frameViews.
				if ( index < owner.loadingBars.size() )
				{
					ProgressBar bar = owner.loadingBars.get( index ).get();
					if ( bar != null ) bar.setVisibility( View.GONE );
				}
			}
		}
	}


	@Override
	protected Bitmap doInBackground( Void... params )
	{
		return extractFrame( params );
	}


	@Override
	protected void onPostExecute( Bitmap bitmap )
	{
		showFrame( bitmap );
	}
}
