/*
 * Recycler adapter for a gallery that mixes two kinds of rows. `getItemViewType` returns 1 for an
 * item with a non-null `file` and 0 otherwise. `createMediaHolder` inflates the video preview
 * layout or the three-image layout to match, and passes the type on so the holder wires the right
 * views. For example, items `[A with no file, B with a file]` give types 0 and 1. Binding forwards
 * the fragment, the row's paths, its ids and its position to the holder. A null list counts as
 * zero rows.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.fragments.GalleryFragment;
import com.daltaro.imaging.DebugLog;

import java.util.ArrayList;

public class GalleryMixedAdapter extends RecyclerView.Adapter
{
	/**
	 * Fixed when the adapter is built; binding refuses to run when the list was null.
	 */
	private boolean hasItems;
	private GalleryFragment callback;
	private ArrayList<GalleryMediaItem> items;

	public GalleryMixedAdapter( GalleryFragment callback, ArrayList<GalleryMediaItem> items )
	{
		this.callback = callback;
		this.items = items;
		hasItems = (this.items != null);
	}

	@Override
	public int getItemCount()
	{
		return (items == null) ? 0 : items.size();
	}

	@Override
	public int getItemViewType( int position )
	{
		// Only reached for positions below `getItemCount`, so a null list never gets here.
		GalleryMediaItem mediaItem = items.get( position );
		if( mediaItem.file != null )
		{
			return 1;
		}

		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		return createMediaHolder( parent, viewType );
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder genericHolder, int position )
	{
		GalleryMediaHolder holder = (GalleryMediaHolder) genericHolder;
		bindMediaHolder( holder, position );
	}

	public void bindMediaHolder( GalleryMediaHolder holder, int position )
	{
		// Guard against binding when the adapter was built without a list.
		if( !hasItems )
		{
			throw new IllegalStateException( "this should only be called when the cursor is valid" );
		}

		if( position >= items.size() )
		{
			throw new IllegalStateException( "position " + position + " is greater than size" );
		}

		GalleryMediaItem item = items.get( position );
		holder.bind( callback, item.urls, item.ids, position );
	}

	public GalleryMediaHolder createMediaHolder( ViewGroup parent, int viewType )
	{
		GalleryMediaHolder holder = null;

		// Handles the two values `getItemViewType` produces; any other type is logged and null is
		// returned.
		if( viewType == 0 )
		{
			LayoutInflater layoutInflater = LayoutInflater.from( parent.getContext() );
			View itemView = layoutInflater.inflate( R.layout.adapter_gallery_image, parent, false );
			holder = new GalleryMediaHolder( itemView, viewType );
		}
		else if( viewType == 1 )
		{
			LayoutInflater layoutInflater = LayoutInflater.from( parent.getContext() );
			View itemView = layoutInflater.inflate( R.layout.adapter_video_preview, parent, false );
			holder = new GalleryMediaHolder( itemView, viewType );
		}
		else
		{
			DebugLog.error( "GalleryVideoAdapter", "unknown view type: " + viewType );
		}

		return holder;
	}
}
