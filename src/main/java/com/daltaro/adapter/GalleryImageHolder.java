/*
 * Gallery row that shows up to three image thumbnails. The constructor finds the three image views
 * and gives each one a click listener. A click sends a `File` for that slot's path to the
 * fragment's `onImageSelected`, but only if the fragment is still reachable and the slot has a
 * non-empty path. `bind` clears the views, stores the new paths and ids, stops each load started
 * for the row shown before, and starts a `ThumbnailTask` for each filled slot. `bind` must run
 * before any click is handled, because the listeners read `callbackRef` and `urls`.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.creator.machinima.R;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.imaging.ThumbnailTask;

import java.io.File;
import java.lang.ref.WeakReference;

public class GalleryImageHolder extends RecyclerView.ViewHolder
{
	/**
	 * One task per image slot, kept so a reused holder can stop the load it started for its
	 * previous row.
	 */
	private ThumbnailTask[] tasks = new ThumbnailTask[3];
	/**
	 * The fragment is held weakly, so a row view does not keep it alive.
	 */
	WeakReference<GalleryFragment> callbackRef;
	String[] urls;
	private long[] ids;
	private ImageView[] images;
	private final View view;

	public GalleryImageHolder( View itemView )
	{
		super( itemView );
		view = itemView;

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
					// The length check covers rows with fewer than three paths, such as a short
					// last row.
					if( urls.length > 0 && urls[0] != null && !urls[0].isEmpty() )
					{
						File imageFile = new File( urls[0] );
						callback.onImageSelected( imageFile );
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
						callback.onImageSelected( imageFile );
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
						callback.onImageSelected( imageFile );
					}
				}
			}
		} );

	}

	public void bind( GalleryFragment callback, String[] sourceList, long[] mediaIds )
	{
		callbackRef = new WeakReference<>( callback );

		// A reused holder may still show the previous row's thumbnails, frame and rotation, so all
		// three are reset before new loads start.
		images[0].setImageDrawable( null );
		images[1].setImageDrawable( null );
		images[2].setImageDrawable( null );

		images[0].setBackground( null );
		images[1].setBackground( null );
		images[2].setBackground( null );

		images[0].setRotation( 0 );
		images[1].setRotation( 0 );
		images[2].setRotation( 0 );

		urls = sourceList;
		ids = mediaIds;

		// At most three slots are filled. For example, a row with two paths loads slots 0 and 1
		// and leaves slot 2 blank. `ids` is read at the same index, so it needs at least as many
		// entries as the slots loaded.
		for( int i = 0; i < urls.length && i < 3; i++ )
		{
			if( tasks[i] != null )
			{
				// Stops a load still running for the row this holder showed before, so it cannot
				// fill the view now showing this row.
				tasks[i].cancel( true );
			}

			// An empty slot stays blank, with no frame and no task.
			if( urls[i] == null || urls[i].isEmpty() )
			{
				continue;
			}

			images[i].setBackgroundResource( R.drawable.rect_stroke );
			// The last argument is 0 here, where `GalleryMediaHolder` passes 1.
			tasks[i] = new ThumbnailTask( images[i], callback, ids[i], 0 );
			tasks[i].execute( urls[i] );
		}
	}


}
