/*
 * Row holder for the mixed gallery, whose layout is chosen by the view type passed in at creation.
 * Type 0 is a row of three thumbnails handled much like `GalleryImageHolder`: clicks report the
 * slot's file to `onVideoSelected`, and each filled slot shows a play icon before its
 * `ThumbnailTask` starts with last argument 1. Type 1 wraps a video preview layout whose touch
 * listener returns false, leaving every touch unconsumed. `images` and `tasks` exist only for type
 * 0 and `videoLayout` only for type 1, so every use of them checks the type first. The fragment is
 * held weakly, as in the image holder.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.creator.machinima.R;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.imaging.ThumbnailTask;

import java.io.File;
import java.lang.ref.WeakReference;

public class GalleryMediaHolder extends RecyclerView.ViewHolder
{
	String[] urls;
	WeakReference<GalleryFragment> callbackRef;
	private long[] ids;
	private ImageView[] images;
	/**
	 * One task per image slot, so a reused type 0 holder can stop its previous loads.
	 */
	private ThumbnailTask[] tasks;
	private final View view;
	/**
	 * 0 for the thumbnail row and 1 for the video preview, matching
	 * `GalleryMixedAdapter.getItemViewType`.
	 */
	private int viewType;
	private FrameLayout videoLayout;

	public GalleryMediaHolder( View itemView, int viewType )
	{
		super( itemView );
		view = itemView;
		this.viewType = viewType;

		if( this.viewType == 0 )
		{
			tasks = new ThumbnailTask[3];

			images = new ImageView[3];
			images[0] = (ImageView) view.findViewById( R.id.adapter_gallery_image_1 );
			images[1] = (ImageView) view.findViewById( R.id.adapter_gallery_image_2 );
			images[2] = (ImageView) view.findViewById( R.id.adapter_gallery_image_3 );

			images[0].setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					GalleryFragment callback = callbackRef.get();
					if( callback != null )
					{
						// The length check covers rows with fewer than three paths.
						if( urls.length > 0 && urls[0] != null && !urls[0].isEmpty() )
						{
							File imageFile = new File( urls[0] );
							callback.onVideoSelected( imageFile );
						}
					}
				}
			} );

			images[1].setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					GalleryFragment callback = callbackRef.get();
					if( callback != null )
					{
						if( urls.length > 1 && urls[1] != null && !urls[1].isEmpty() )
						{
							File imageFile = new File( urls[1] );
							callback.onVideoSelected( imageFile );
						}
					}
				}
			} );

			images[2].setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					GalleryFragment callback = callbackRef.get();
					if( callback != null )
					{
						if( urls.length > 2 && urls[2] != null && !urls[2].isEmpty() )
						{
							File imageFile = new File( urls[2] );
							callback.onVideoSelected( imageFile );
						}
					}
				}
			} );
		}
		else
		{
			videoLayout = (FrameLayout) view.findViewById( R.id.adapter_gallery_video_preview_layout );
			// Returning false leaves each touch unconsumed, so the preview's own touch handling
			// still runs.
			videoLayout.setOnTouchListener( new View.OnTouchListener()
			{
				@Override
				public boolean onTouch( View v, MotionEvent event )
				{
					return false;
				}
			} );
		}
	}

	/**
	 * Dereferences images and tasks, which are set only for type 0. A type 1 holder stores the
	 * callback and returns.
	 */
	public void bind( GalleryFragment callback, String[] sourceList, long[] mediaIds, int position )
	{
		callbackRef = new WeakReference<>( callback );

		if( viewType != 0 )
		{
			return;
		}

		// `CENTER` shows the play icon at its own size in the middle of each slot.
		images[0].setScaleType( ImageView.ScaleType.CENTER );
		images[1].setScaleType( ImageView.ScaleType.CENTER );
		images[2].setScaleType( ImageView.ScaleType.CENTER );

		images[0].setImageDrawable( null );
		images[1].setImageDrawable( null );
		images[2].setImageDrawable( null );

		urls = sourceList;
		ids = mediaIds;

		// Loads at most three slots, reading `ids` at the same index as `urls`.
		for( int i = 0; i < urls.length && i < 3; i++ )
		{
			if( tasks[i] != null )
			{
				// Stops a load still running for the row this holder showed before.
				tasks[i].cancel( true );
			}

			if( urls[i] == null || urls[i].isEmpty() )
			{
				continue;
			}

			// Each filled slot shows the play icon before its thumbnail task starts.
			images[i].setImageResource( R.drawable.a_play_video_icon );
			tasks[i] = new ThumbnailTask( images[i], callback, ids[i], 1 );
			tasks[i].execute( urls[i] );
		}
	}

}
