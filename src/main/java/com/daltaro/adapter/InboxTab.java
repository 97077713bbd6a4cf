/*
 * Maps inbox pager positions to fragments and titles in declaration order: position 0 is messages
 * and position 1 is notifications. Each call to createFragment builds a new fragment.
 */
package com.daltaro.adapter;

import android.app.Fragment;

import com.creator.machinima.R;
import com.daltaro.fragments.InboxFragment;
import com.daltaro.fragments.NotificationsFragment;
import com.evlalio.android.Resource;

public enum InboxTab {
    MESSAGES {
        @Override
        public Fragment createFragment() {
            return new InboxFragment();
        }

        @Override
        public CharSequence getTitle() {
            return Resource.getString(R.string.message);
        }
    },
    NOTIFICATION {
        @Override
        public Fragment createFragment() {
            return new NotificationsFragment();
        }

        @Override
        public CharSequence getTitle() {
            return Resource.getString(R.string.notifications);
        }
    };


    /**
     * values() is cached once; fromPosition throws ArrayIndexOutOfBoundsException for any position
     * outside 0 to 1.
     */
    private static InboxTab[] tabs = values();

    public static InboxTab fromPosition(final int position) {
        return tabs[position];
    }

    public abstract Fragment createFragment();

    public abstract CharSequence getTitle();
}
