/*
 * Recycler adapter over a list of `GalleryItem` rows. Each row is a `GalleryImageHolder` inflated
 * from the gallery image layout, and binding passes the row's image paths, their media ids and the
 * owning fragment to the holder. A null list counts as zero rows, so no holder is bound. The list
 * reference itself is kept, so later changes to it show up on the next layout pass.
 */
package com.daltaro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.fragments.GalleryFragment;

import java.util.ArrayList;

public class GalleryImageAdapter extends RecyclerView.Adapter
{
	/**
	 * Fixed when the adapter is built; binding refuses to run when the list was null.
	 */
	private boolean hasItems;
	private GalleryFragment callback;
	private ArrayList<GalleryItem> items;

	public GalleryImageAdapter( GalleryFragment callback, ArrayList<GalleryItem> items )
	{
		this.callback = callback;
		this.items = items;

		hasItems = (items != null);
	}

	@Override
	public int getItemCount()
	{
		return (items == null) ? 0 : items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		return createImageHolder( parent, viewType );
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder genericHolder, int position )
	{
		GalleryImageHolder holder = (GalleryImageHolder) genericHolder;
		bindImageHolder( holder, position );
	}

	public void bindImageHolder( GalleryImageHolder holder, int position )
	{
		if( !hasItems )
		{
			throw new IllegalStateException( "this should only be called when the cursor is valid" );
		}

		// Guards against a position beyond the list, for example position 5 when the list holds
		// only 5 rows.
		if( position >= items.size() )
		{
			throw new IllegalStateException( "couldn't move cursor to position " + position );
		}

		GalleryItem item = items.get( position );
		// The fragment is passed along so the holder's click listeners can report the chosen
		// image.
		holder.bind( callback, item.urls, item.ids );
	}

	public GalleryImageHolder createImageHolder( ViewGroup parent, int viewType )
	{
		LayoutInflater layoutInflater = LayoutInflater.from( parent.getContext() );
		// Not attached to the parent here; the RecyclerView adds the row view itself.
		View itemView = layoutInflater.inflate( R.layout.adapter_gallery_image, parent, false );
		return new GalleryImageHolder( itemView );
	}
}
