/*
 * First stage of the contacts import: it receives the contact strings gathered by
 * ContactsReadTask. A non-empty list is sent to the server, and the fragment's friendsCallback (a
 * ContactsLoadCallback) handles the answer. An empty list or a read failure ends the import here
 * by rewriting the contacts panel in place.
 */
package com.daltaro.fragments;

import android.view.View;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;
import com.evlalio.util.AsyncCallback;

import java.util.List;

class ContactsNamesCallback implements AsyncCallback<List<String>> {

    final FindFriendsFragment fragment;

    ContactsNamesCallback (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess (List<String> contacts) {
        // The loading panel stays visible here; it is hidden later by friendsCallback when the
        // server answers.
        if (contacts.size () > 0)
            Requests.getContactsFriends(fragment.friendsCallback, contacts.toArray(new String[contacts.size()]));
        else {
            // The child indexes follow createPanel's order: 0 is the caption, 1 the connect button
            // and 2 the footer. So the caption becomes the no-friends message and the button and
            // explanation are hidden.
            fragment.loadingPanel.setVisibility(View.GONE);
            ((TextView) fragment.contactsPanel.getChildAt(0)).setText(Resource.getString(R.string.msg_no_friends_found));
            fragment.contactsPanel.getChildAt(1).setVisibility(View.GONE);
            fragment.contactsPanel.getChildAt(2).setVisibility(View.GONE);
        }

        // The count is logged on both branches, so an empty read logs "0".
        VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.Count, "" + contacts.size()).logEventWithParams(AnalyticsEvent.UserDidImportDeviceContacts);
    }

    @Override
    public void onFailure (Throwable e) {
        fragment.loadingPanel.setVisibility(View.GONE);
        ((TextView)fragment.contactsPanel.getChildAt(0)).setText(Resource.getString (R.string.msg_no_friends_found));
        fragment.contactsPanel.getChildAt(1).setVisibility (View.GONE);
        fragment.contactsPanel.getChildAt(2).setVisibility(View.GONE);
        VictoriousHelper.logRequestError (e);
    }
}
