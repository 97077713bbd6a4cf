/*
 * Shows a list of users, one likers_item row each, bound by a UserViewHolder that reports to the
 * shared UserActionListener.
 */
package com.daltaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.model.User;

import java.util.List;

public final class LikersRecyclerAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>
{
	/**
	 * May be null, which getItemCount treats as an empty list.
	 */
	private List<User> users;
	private UserActionListener listener;

	public LikersRecyclerAdapter(UserActionListener listener, List<User> users)
	{
		super();
		this.listener = listener;
		this.users = users;
	}

	@Override
	public int getItemCount()
	{
		return this.users == null ? 0 : users.size();
	}

	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.likers_item, parent, false);
		// Every view type gets the same layout and the same listener.
		return new UserViewHolder(view, this.listener);
	}

	@Override
	public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position)
	{
		// The cast holds because onCreateViewHolder only creates UserViewHolder.
		UserViewHolder hld = (UserViewHolder) holder;
		User user = this.users.get(position);
		hld.bind(user);
	}
}
