/*
 * Fills each suggested-user row with styling from the owning fragment's screen, an avatar, a name,
 * a tagline, a follow toggle, and up to four preview images from the user's recent sequences. Rows
 * are recycled, so each call resets what it shows, including clearing every preview slot before
 * filling it. The follow button flips the user item and its icon at once, then sends the follow or
 * unfollow request and logs an analytics event without waiting for the request's reply.
 */
package com.daltaro.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.model.Sequence;
import com.daltaro.model.Sequence.Type;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.SquareImageView;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.List;

class SuggestedUserAdapter extends ArrayAdapter<User>
{
    /**
     * Its screen is read on every getView call, so the fragment's screen must be set before rows
     * are drawn.
     */
    final SuggestedUsersFragment fragment;

    public SuggestedUserAdapter(SuggestedUsersFragment suggestedUsersFragment, Context context, int resourceId, List<User> usersList)
    {
        super(context, resourceId, usersList);

        fragment = suggestedUsersFragment;
    }

    public void showFollowingIcon(ImageView followBtn)
    {
        followBtn.setImageDrawable(Styles.getFollowingIcon());
    }

    public void showFollowIcon(ImageView followBtn)
    {
        followBtn.setImageDrawable(Styles.getFollowIcon());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        if (view == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row's root layout parameters are not resolved
            // against the list.
            view = vi.inflate(R.layout.adapter_suggested_users, null);
        }

        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.adapter_suggested_user_bg);
        ImageView picture = (ImageView) view.findViewById(R.id.adapter_suggested_users_profile_image);
        TextView name = (TextView) view.findViewById(R.id.adapter_suggested_user_name);
        TextView caption = (TextView) view.findViewById(R.id.adapter_suggested_user_caption);
        final ImageView followBtn = (ImageView) view.findViewById(R.id.adapter_suggested_users_follow);

        ArrayList<SquareImageView> sosViews = new ArrayList<SquareImageView>();
        sosViews.add((SquareImageView) view.findViewById(R.id.adapter_suggested_user_image1));
        sosViews.add((SquareImageView) view.findViewById(R.id.adapter_suggested_user_image2));
        sosViews.add((SquareImageView) view.findViewById(R.id.adapter_suggested_user_image3));
        sosViews.add((SquareImageView) view.findViewById(R.id.adapter_suggested_user_image4));

        final User item = getItem(position);

        // -------
        // Styling
        // -------
        view.setBackgroundColor(fragment.screen.getFollowCellBorderColor());
        StyleHelper.applyBackground(rootView, fragment.screen.getFollowCellBackground());

        Styles.loadImage(picture, item.getProfileImage(), Styles.avatarSize);

        StyleHelper.applyFont(name, fragment.screen.getUserNameFont(), fragment.screen.getUserNameColor());
        name.setText(item.getName());

        StyleHelper.applyFont(caption, fragment.screen.getUserCaptionFont(), fragment.screen.getUserCaptionColor());
        caption.setText(item.getProfileTagline());

        // Set on every call because a recycled row may still show the previous user's icon.
        if (item.isFollowing())
        {
            showFollowingIcon(followBtn);
        }
        else
        {
            showFollowIcon(followBtn);
        }

        // A new listener replaces the recycled row's old one and captures this position's user.
        followBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsEvent event;
                AnalyticsTracker tracker = VictoriousHelper.createTrackingEvent();
                tracker.addPageParam(AnalyticsParam.Context);

                // The item and icon change immediately, independent of the request's reply, so the
                // next tap reads the new state.
                if (item.isFollowing())
                {
                    Requests.removeFollowUser(null, item.getId());

                    event = AnalyticsEvent.UserDidUnfollowUser;

                    item.setFollowing(false);
                    showFollowIcon(followBtn);
                }
                else
                {
                    Requests.followUsers("registration.suggest", item.getId());

                    event = AnalyticsEvent.UserDidFollowUser;

                    item.setFollowing(true);
                    showFollowingIcon(followBtn);
                }

                tracker.logEventWithParams(event);
            }
        });

        // Cleared first so a recycled row never shows another user's previews in slots this user
        // leaves empty.
        for (ImageView iv : sosViews)
            iv.setImageDrawable(null);

        int currCol = 0;

        // Users with no recent sequences keep all four slots blank.
        if (item.getRecentSequences() == null || item.getRecentSequences().isEmpty())
            return view;

        // Stops when either the sequences or the four slots run out. For example, image, video
        // without a preview, meme, quote and image fill slots 1 to 4 with the first image, the
        // meme, the quote and the last image.
        for (int i = 0; i < item.getRecentSequences().size() && currCol < sosViews.size(); i++)
        {
            Sequence s = item.getRecentSequences().get(i);

            // Only image, video, quote and meme sequences with a non-empty preview take a slot;
            // any others are skipped without advancing currCol.
            if ((s.getCategoryType() == Type.IMAGE || s.getCategoryType() == Type.VIDEO || s.getCategoryType() == Type.QUOTE || s
                .getCategoryType() == Type.MEME) && !Utils.isEmpty(s.getPreviewImage()))
            {
                ImageLoader.getInstance().displayImage(s.getPreviewImage(), sosViews.get(currCol));
                currCol++;
            }
        }

        return view;
    }
}
