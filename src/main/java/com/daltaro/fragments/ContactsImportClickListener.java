/*
 * Forwards a click on the contacts tab's connect button to FindFriendsFragment.importContacts,
 * which starts the contacts import.
 */
package com.daltaro.fragments;

import android.view.View;

class ContactsImportClickListener implements View.OnClickListener {

    final FindFriendsFragment fragment;

    ContactsImportClickListener (FindFriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v) {
        fragment.importContacts ();
    }
}
