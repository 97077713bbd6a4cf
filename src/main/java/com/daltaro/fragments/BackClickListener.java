/*
 * Routes a back-button click to the edit-profile fragment's cancelLogin, which removes that
 * fragment.
 */
package com.daltaro.fragments;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
	final EditProfileFragment fragment;

	BackClickListener( EditProfileFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick( View v )
	{
		fragment.cancelLogin();
	}
}
