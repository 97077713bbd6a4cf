/*
 * Lays out one user cell for FollowUserListAdapter as a vertical, centered stack: avatar,
 * single-line name, follower count and follow button image. It overrides the view-building and
 * avatar-loading steps of FollowUserView. It takes its context, tools, sizes and optional layout
 * params from the owning adapter.
 */
package com.daltaro.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.daltaro.VictoriousHelper;
import com.daltaro.Styles;
import com.daltaro.view.FollowUserView;
import com.evlalio.android.Tools;

class FollowUserItemView extends FollowUserView {
	/**
	 * The adapter this cell belongs to; its layoutParams and tools are read while the views are
	 * built.
	 */
	final FollowUserListAdapter owner;

	public FollowUserItemView(FollowUserListAdapter adapter) {
		super(adapter.ctx, adapter, adapter.tools);
		owner = adapter;
	}

	@Override protected void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		setPadding(FollowUserListAdapter.itemPadding, FollowUserListAdapter.itemPadding,
                FollowUserListAdapter.itemPadding, FollowUserListAdapter.itemPadding);

		// Params set through the adapter's setLayoutParams are applied to the cell; when none are
		// set, nothing is applied here.
		if(owner.layoutParams!=null) {
			setLayoutParams(owner.layoutParams);
		}

		// The avatar is a square, imageSize on both sides.
		LinearLayout.LayoutParams lp = Tools.linearParam(FollowUserListAdapter.imageSize, FollowUserListAdapter.imageSize);
		lp.setMargins(0, Styles.smallMargin, 0, Styles.avatarBottomMargin);

		avatarImage = owner.tools.newImage();

		addView(avatarImage, lp);

		// A new params object is needed because the avatar keeps the previous one. The name and
		// the follower count then share this one, so both get the same small margins.
		lp = Tools.linearParam(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, Styles.smallMargin, 0, Styles.smallMargin);

		nameText = Styles.createTextView(null, Styles.nameStyle, Color.BLACK, owner.tools);
		nameText.setEllipsize(TextUtils.TruncateAt.END);
		nameText.setSingleLine();
		addView(nameText, lp);

		followersText = Styles.createTextView(null, Styles.countStyle, Color.BLACK, owner.tools);
		addView(followersText, lp);

		// A fresh object again, so the button's own margins do not change the params the two text
		// views still hold.
		lp = Tools.linearParam(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, Styles.buttonTopMargin, 0, Styles.buttonBottomMargin);
		followButtonImage = owner.tools.newImage();
		addView(followButtonImage, lp);

	}

	@Override
	protected void loadAvatar() {
		// The avatar URL is derived from the bound user and loaded at imageSize.
		String imgUrl = VictoriousHelper.getProfileImageUrl(user);
		Styles.loadImage(avatarImage, imgUrl, FollowUserListAdapter.imageSize);
	}
}
