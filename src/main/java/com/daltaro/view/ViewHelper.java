/*
 * Shows and hides the create sheet in the activity's menu_container. showCreateSheet fills the
 * container with a fresh option list, colours it and makes it visible; hideCreateSheet undoes the
 * visibility, lift and rotation. The caller's ProgressListener is what closes the sheet on a tap
 * outside the list.
 */
package com.daltaro.view;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.creator.machinima.R;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.ProgressListener;
import com.daltaro.adapter.CreateMenuAdapter;
import com.daltaro.model.Background;
import com.daltaro.model.Model;

/**
 * Opens and closes the create sheet: the scaffold's create options, listed in the activity's
 * menu_container over the screen, while the add button turns into a close button.
 */
public final class ViewHelper
{
	/** Used when the create sheet names no solid background colour. */
	private static final int SHEET_BACKGROUND = 0xCC000000;

	private ViewHelper()
	{
	}

	/**
	 * Builds the option list afresh on every opening, so its entrance animation plays each time.
	 * A tap beside the options hides the sheet through the listener.
	 */
	public static void showCreateSheet(View anchor, Activity activity, final ProgressListener listener)
	{
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.menu_container);
		// Clearing first keeps repeated openings from stacking one list on another.
		container.removeAllViews();

		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		// The activity must be a BaseActivity, or this cast throws ClassCastException.
		list.setAdapter(new CreateMenuAdapter((BaseActivity) activity));
		container.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		Background background = Model.getInstance().getInitData().getScaffold().getCreateSheet().getBackground();
		// Only a solid-colour background is used as is; any other kind, or null, falls back to
		// SHEET_BACKGROUND.
		container.setBackgroundColor(background instanceof Background.SolidColorBackground
				? ((Background.SolidColorBackground) background).getColor() : SHEET_BACKGROUND);
		// The container fills the screen behind the bottom-aligned list, so this click fires for
		// taps outside the options.
		container.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no listener, a tap outside the options leaves the sheet open.
				if (listener != null)
				{
					listener.closeCreateSheet();
				}
			}
		});
		container.setVisibility(View.VISIBLE);

		// The add button is lifted above the sheet while it is open, so a second tap on it closes
		// the sheet.
		anchor.setTranslationZ(1f);
		// 45 degrees turns the plus icon into a cross; hideCreateSheet sets it back to 0.
		anchor.setRotation(45f);
	}

	public static void hideCreateSheet(Activity activity, View anchor)
	{
		// The list stays in the container until the next opening clears it.
		activity.findViewById(R.id.menu_container).setVisibility(View.GONE);
		anchor.setTranslationZ(0f);
		anchor.setRotation(0f);
	}
}
