/*
 * Runs one TrimAction off the UI thread against the owning EditVideoFragment, showing
 * progressOverlay before and hiding it after. Unless the task was cancelled, it passes the action
 * back to runEditTask.
 */
package com.daltaro.fragments;

import android.os.AsyncTask;
import android.view.View;

class TrimTask extends AsyncTask<TrimAction, Void, Void>
{
	final EditVideoFragment owner;
	TrimAction action;
	float start, end;

	TrimTask( EditVideoFragment owner )
	{
		this.owner = owner;
	}

	protected Void runAction( TrimAction... params )
	{
		action = params[0];

		// convert ms to seconds
		start = Math.max( 0.0f, owner.trimStart / 1000.0f );
		// Millisecond bounds are converted to seconds and clamped. For example, trimStart −200
		// becomes 0, and trimEnd 12500 with videoDuration 12000 gives 12.0.
		end = Math.min( owner.trimEnd / 1000.0f, owner.videoDuration / 1000.0f );

		switch ( action )
		{
			case GIF_SETUP:
				owner.convertToGif();
				break;

			case TRIM_GIF:
				owner.trimGif( start, end );
				break;

			case TRIM_VIDEO:
				owner.trimVideo( start, end );
				break;
		}
		return null;
	}


	protected void onActionDone( Void result )
	{
		owner.progressOverlay.setVisibility( View.GONE );

		// A cancelled task hides the overlay but skips the follow-up edit.
		if ( !isCancelled() )
		{
			owner.runEditTask( action );
		}
	}

	@Override
	protected Void doInBackground( TrimAction... params )
	{
		return runAction( params );
	}


	@Override
	protected void onPostExecute( Void result )
	{
		onActionDone( result );
	}


	@Override
	protected void onPreExecute()
	{
		owner.progressOverlay.setVisibility( View.VISIBLE );
	}
}
