/*
 * Shows the sequence stream for one hashtag and lets the user follow or unfollow it from a header
 * button. newInstance sets up the fetch command, the title and the starting follow flag.
 * configureListSelector adds a progress spinner, the header button and model listeners, and
 * onDestroy removes the listeners. toggleFollow flips the flag at once, sends the request,
 * broadcasts the change through the model and redraws the icon. checkFollowing can later reset the
 * flag from the server, and HashtagListener also writes the flag when the model reports a change
 * to this tag.
 */
package com.daltaro.fragments;

import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Sequence;
import com.daltaro.net.Requests;
import com.daltaro.net.commands.FetchHashtagStreamCommand;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.StyleHelper;

import java.util.List;

public class HashtagStreamFragment extends SequenceListFragment
{
    private HashtagListener listener = new HashtagListener(this);
    /**
     * Whether the current user follows this tag; updateFollowIcon reads it to pick the icon.
     */
    boolean following;
    ProgressBar progressBar;

    /**
     * Adds the transaction to the back stack so Back returns to the previous screen.
     */
    public static HashtagStreamFragment showHashtagStream(FragmentManager fragmentManager, Hashtag hashtag)
    {
        HashtagStreamFragment hashtagStream = HashtagStreamFragment.newInstance(hashtag);
        fragmentManager.beginTransaction().replace(R.id.fragment_container, hashtagStream).addToBackStack(null).commit();
        return hashtagStream;
    }

    /**
     * Logs the view-hashtag analytics event each time a stream is created, before it is shown.
     */
    public static HashtagStreamFragment newInstance(Hashtag hashtag)
    {
        FetchHashtagStreamCommand.Builder builder = new FetchHashtagStreamCommand.Builder();
        String tag = hashtag.getTag();
        builder.hashtags(tag);

        HashtagStreamFragment fragment = new HashtagStreamFragment();
        fragment.commandBuilder = builder;
        fragment.title = tag;
        // Starts from the hashtag's own flag; checkFollowing or model events may change it later.
        fragment.following = hashtag.isFollowing();
        VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.Hashtag, tag)
            .logEventWithParams(AnalyticsEvent.UserDidViewHashtagStream);
        fragment.provider = NavigationConfig.getCellStyle();
        return fragment;
    }

    /**
     * Swaps the header icon to match the current following flag,
     * tinted with the nav bar text color; it must be rerun after every change to following.
     */
    final void updateFollowIcon()
    {
        int imageId = following ? R.drawable.hashtag_following_stream : R.drawable.hashtag_follow_stream;
        Drawable image = tools.newImage(imageId).getDrawable();
        Styles.tintDrawable(image, StyleHelper.getNavBarTextColorValue());
        headerView.getImageIconButton().setImageDrawable(image);
    }

    /**
     * Removes the first '#' wherever it appears, so '#cats' gives 'cats'.
     */
    private String getTagName()
    {
        return title.replaceFirst("#", "");
    }

    final void toggleFollow()
    {
        // A logged-out user gets the login prompt, and the flag stays unchanged.
        if (!Model.getInstance().isLoggedIn())
        {
            VictoriousHelper.showLoginDialog(getActivity().getFragmentManager(), R.string.msg_register_hashtags);
        }
        else
        {
            String tagName = getTagName();
            AnalyticsEvent event;
            // The flag is read before it is flipped below, so true here means an unfollow request.
            if (following)
            {
                Requests.unfollowHashtag(tagName);
                event = AnalyticsEvent.UserDidUnfollowHashtag;
            }
            else
            {
                // Success needs no work, because the flag and icon are updated right after the
                // request is sent.
                Requests.followHashtag(new ApiCallback<Object>()
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                    }

                    @Override
                    public void onFailure(ServiceException exception)
                    {
                        VictoriousHelper.logRequestError(exception);
                    }
                }, tagName);
                event = AnalyticsEvent.UserDidFollowHashtag;
            }
            AnalyticsTracker.logEvent(event);
            // Flipped as soon as the request is sent, without waiting for its reply.
            following = !following;
            // Only a leading '#' is stripped here, so '#cats' is broadcast as 'cats', which
            // HashtagListener still matches.
            String plainTag = title.charAt(0) == '#' ? title.substring(1) : title;

            Model.getInstance().notifyHashtagChanged(
                following ? Event.HASHTAG_FOLLOWED : Event.HASHTAG_UNFOLLOWED,
                plainTag);

            updateFollowIcon();
        }
    }

    @Override
    protected void configureListSelector(RelativeLayout selectorPanel)
    {
        super.configureListSelector(selectorPanel);

        // An indeterminate spinner centred in the selector panel, shown until the adapter reports
        // success or failure.
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);

        RelativeLayout.LayoutParams progBarParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        selectorPanel.addView(progressBar, progBarParams);

        // Both outcomes hide the spinner; the loaded list itself is not used here.
        adapter.setCallback(new ApiCallback<List<Sequence>>()
        {
            @Override
            public void onSuccess(List<Sequence> result)
            {
                onLoaded(result);
            }

            public void onLoaded(List<Sequence> seqs)
            {
                progressBar.getVisibility();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(ServiceException exception)
            {
                progressBar.setVisibility(View.GONE);
            }
        });

        // The icon set here is a placeholder; updateFollowIcon below replaces it with the one
        // matching the current state.
        headerView.addIconResourceButton(R.drawable.hashtag_following_stream, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HashtagStreamFragment.this.toggleFollow();
            }
        });

        // Must come after addIconResourceButton, since updateFollowIcon sets the drawable on the
        // header's icon button.
        updateFollowIcon();
        // Each registration is paired with a removal in onDestroy.
        Model.getInstance().addListener(listener, Event.HASHTAG_FOLLOWED);
        Model.getInstance().addListener(listener, Event.HASHTAG_UNFOLLOWED);
    }

    /**
     * Asks the server whether the user follows this tag and updates the flag and icon from the
     * reply.
     */
    public void checkFollowing()
    {
        String tagName = getTagName();
        Requests.isSubscribedToHashtag(new ApiCallback<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                onFollowChecked(result);
            }

            public void onFollowChecked(Boolean follow)
            {
                // A null reply counts as not following.
                following = follow != null && follow;
                updateFollowIcon();
            }

            @Override
            public void onFailure(ServiceException exception)
            {
                VictoriousHelper.logRequestError(exception);
            }
        }, tagName);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregisters both events so the model stops calling into this destroyed fragment.
        Model.getInstance().removeListener(listener, Event.HASHTAG_FOLLOWED);
        Model.getInstance().removeListener(listener, Event.HASHTAG_UNFOLLOWED);
    }
}
