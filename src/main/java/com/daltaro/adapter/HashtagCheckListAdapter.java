/*
 * Lists hashtag strings with a check mark per row, drawn by HashtagItemView. A checked row means
 * the user follows that tag. The constructor can request the user's subscribed tags, and onSuccess
 * checks the returned ones, while HashtagFollowListener flips single rows. The tools and icon
 * fields are read by the item views.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Hashtag;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.evlalio.android.Tools;
import com.evlalio.android.adapter.CheckListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HashtagCheckListAdapter extends CheckListAdapter<String> implements ApiCallback<List<String>> {
    final Tools tools;
    private final User user;

    Drawable uncheckedIcon;
    Drawable checkedIcon;

    public HashtagCheckListAdapter(Context ctx, User user) {
        this(ctx, user, true);
    }

    /**
     * The request runs only when asked for and a user is logged in; its result arrives in
     * onSuccess or onFailure.
     */
    @SuppressWarnings("unchecked")
    public HashtagCheckListAdapter(Context ctx, User user, boolean loadSubscribedHashtags) {
        super(ctx, new ArrayList<String>());
        this.tools = Tools.createNoIdInstance(ctx);
        this.uncheckedIcon = Styles.getUncheckedIcon();
        this.checkedIcon = Styles.getCheckedIcon();
        this.user = user;

        if (loadSubscribedHashtags && Model.getInstance().isLoggedIn()) {
            Requests.getSubscribedHashtags(this, 0);
        }
    }

    /**
     * Keeps only each Hashtag's tag string; a null list gives an empty one.
     */
    public void setHashtags(List<Hashtag> hashtags) {
        if (hashtags != null) {
            List<String> list = new ArrayList<>(hashtags.size());
            for (Hashtag info : hashtags) {
                list.add(info.getTag());
            }
            this.setData(list, true);
        } else {
            this.setData(Collections.<String>emptyList(), true);
        }
    }

    public void updateSelections(List<String> hashtags) {
        this.setSelections(hashtags);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled HashtagItemView is rebound, which also updates the position its listeners
        // read.
        HashtagItemView item = view == null ? new HashtagItemView(this) : (HashtagItemView) view;
        String hashtag = get(position);
        item.bind(hashtag, position);
        return item;
    }

    /**
     * Failures are only logged and change no selection.
     */
    @Override
    public void onFailure(ServiceException error) {
        VictoriousHelper.logRequestError(error);
    }

    @Override
    public void onSuccess(List<String> hashtags) {
        // The result is a list of tag strings; it marks those rows checked.
        updateSelections(hashtags);
    }
}
