package com.daltaro.fragments;

import android.view.View;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;

import java.util.List;

/**
 * Final stage of the contacts import. It is the fragment's friendsCallback, so it receives the
 * users that Requests.getContactsFriends matched from the contact names. It hides the loading
 * panel on either outcome, then either fills the contacts list or shows the no-matches message.
 */
class ContactsLoadCallback implements ApiCallback<List<User>> {

    final FindFriendsFragment fragment;

    ContactsLoadCallback (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess (List<User> contacts) {
        fragment.loadingPanel.setVisibility (View.GONE);
        // An empty result swaps the contacts tab's empty view for the invite message, not the
        // connect panel.
        if (contacts.size() > 0) {
            fragment.addAllButton.setVisibility (View.VISIBLE);
            fragment.contactsAdapter.setData (contacts);
            fragment.contactsAdapter.notifyDataSetChanged ();
        } else {
            fragment.showEmptyState (R.id.contacts);
        }
    }

    @Override
    public void onFailure (ServiceException e) {
        // On failure the list and panel are left as they were; only the spinner is removed.
        fragment.loadingPanel.setVisibility (View.GONE);
        VictoriousHelper.logRequestError (e);
    }
}
