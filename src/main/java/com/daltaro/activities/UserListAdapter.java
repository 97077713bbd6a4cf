/*
 * Adapter for the mention suggestion list, and also the callback for the user search. A non-empty
 * page of users is appended, the page's mention popup is shown with this adapter as its list's
 * scroll listener, and the search is marked active. An empty page or a failure dismisses the
 * popup, but only if a search was active. Rows are UserRowView instances filled with avatar and
 * name.
 */
package com.daltaro.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.AbstractRollAdapter;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;

import java.util.ArrayList;
import java.util.List;

class UserListAdapter extends AbstractRollAdapter implements ApiCallback {
    final ContentPage page;

    UserListAdapter(ContentPage page) {
        // The base adapter starts with an empty list, which appendPage grows.
        super(page, new ListView(page), null, new ArrayList());
        this.page = page;
    }

    @Override
    public void onPageLoaded(List items) {
        // An empty page with no active search changes nothing.
        if (items.size() > 0) {
            appendPage(items);
            page.mentionPopup.show();
            // The scroll listener is set again on every non-empty page.
            page.mentionPopup.getListView().setOnScrollListener(this);
            page.mentionSearchActive = true;
        } else if (page.mentionSearchActive) {
            page.mentionPopup.dismiss();
            page.mentionSearchActive = false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built on every call, and each row is wrapped in its own LinearLayout.
        UserRowView view = new UserRowView(this);
        // data holds the User objects appended from search pages.
        User user = (User) data.get(position);
        Styles.loadImage(view.avatar, VictoriousHelper.getProfileImageUrl(user), Styles.avatarSize);
        view.nameLabel.setText(user.getName());

        LinearLayout layout = new LinearLayout(ctx);
        layout.addView(view);

        return layout;
    }

    @Override
    public void onFailure(ServiceException e) {
        VictoriousHelper.logRequestError(e);
        // The popup is closed only if a search had opened it.
        if (page.mentionSearchActive) {
            page.mentionPopup.dismiss();
            page.mentionSearchActive = false;
        }
    }

    @Override
    public void onFailure(Throwable e) {
        onFailure((ServiceException) e);
    }

    @Override
    public void onSuccess(Object users) {
        onPageLoaded((List) users);
    }
}
