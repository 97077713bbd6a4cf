/*
 * Builds a scroll view holding a vertical column of text rows, each with a divider under it and a
 * click action that is logged to analytics before it runs. The column is empty when created and is
 * filled by buildRows on each resume. The logout row clears the login and rebuilds at once. Terms
 * of service are fetched as HTML and handed to the web page screen, while the privacy policy is
 * handed over as a URL from the init data.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.ChangePasswordPage;
import com.daltaro.activities.PushNotificationsPage;
import com.daltaro.activities.WebViewPage;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

/**
 * The settings list: change password, push notification preferences, liked posts, terms of
 * service, privacy policy and log out. The account rows show only while a user is logged in.
 */
public class SettingsListFragment extends BaseFragment
{
    private LinearLayout rows;
    private Tools tools;

    /**
     * One instance in a field, reused on every tap on the terms row. onSuccess checks for a null
     * activity because the reply can arrive after the fragment has been detached. A failure is
     * only logged, so the tap then shows nothing.
     */
    private final ApiCallback<String> tosCallback = new ApiCallback<String>()
    {
        @Override
        public void onSuccess(String html)
        {
            Activity activity = getActivity();
            if (activity == null)
            {
                return;
            }
            Intent intent = new Intent(activity, WebViewPage.class);
            intent.putExtra("html", html);
            startActivity(intent);
        }

        @Override
        public void onFailure(ServiceException e)
        {
            VictoriousHelper.logRequestError(e);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Activity activity = getActivity();
        // Created before any row is added, because addRow passes it to every text view.
        tools = Tools.createNoIdInstance(activity);

        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(rows);
        return scrollView;
    }

    /**
     * The rows are rebuilt on every resume, so a login or logout made elsewhere shows at once.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // rows is null until createContentView has run; without this check an early resume would
        // throw NullPointerException.
        if (rows != null)
        {
            buildRows();
        }
    }

    private void buildRows()
    {
        // The old rows are removed first, so a rebuild never duplicates them.
        rows.removeAllViews();
        // Captured once; the row actions use this activity when they run later on a tap.
        final Activity activity = getActivity();
        // Read once per build: the account rows follow this value until the next rebuild. Rows
        // appear in the order added: change password, push notifications, liked posts, terms,
        // privacy, log out.
        boolean loggedIn = model.isLoggedIn();

        if (loggedIn)
        {
            addRow(R.string.change_password, new Runnable()
            {
                @Override
                public void run()
                {
                    startActivity(new Intent(activity, ChangePasswordPage.class));
                }
            });
        }
        addRow(R.string.settings_push_notifications, new Runnable()
        {
            @Override
            public void run()
            {
                startActivity(new Intent(activity, PushNotificationsPage.class));
            }
        });
        if (loggedIn)
        {
            // Opens inside the current activity rather than a new screen, so the host must be a
            // BaseActivity or the cast throws ClassCastException.
            addRow(R.string.liked_posts, new Runnable()
            {
                @Override
                public void run()
                {
                    ((BaseActivity) activity).addFragment(SequenceListFragment.forLikedPosts(Resource.getString(R.string.liked_posts)),
                        null, true);
                }
            });
        }
        addRow(R.string.terms_of_services, new Runnable()
        {
            @Override
            public void run()
            {
                Requests.getTos(tosCallback);
            }
        });
        addRow(R.string.link_text_privacy_policy, new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(activity, WebViewPage.class);
                // The URL is read at tap time, so it follows the latest init data; it travels
                // under the "url" extra, where terms use "html".
                intent.putExtra("url", model.getInitData().getPrivacyUrl());
                startActivity(intent);
            }
        });
        if (loggedIn)
        {
            addRow(R.string.logout, new Runnable()
            {
                @Override
                public void run()
                {
                    // Rebuilding right after logout reads isLoggedIn again, so change password,
                    // liked posts and log out disappear at once.
                    model.logout();
                    buildRows();
                }
            });
        }
    }

    private void addRow(final int titleResId, final Runnable action)
    {
        TextView row = Styles.createTextView(titleResId, Styles.listFont, Color.BLACK, tools);
        row.setPadding(Styles.paddingLarge, Styles.paddingLarge, Styles.paddingLarge, Styles.paddingLarge);
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The logged name is the title string from resources, so it follows the current
                // language. It is logged before the action runs, so it is sent even if the action
                // throws.
                VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.Name, Resource.getString(titleResId))
                    .logEventWithParams(AnalyticsEvent.UserDidSelectSetting);
                action.run();
            }
        });
        rows.addView(row, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Every row, the last one too, gets a full-width divider of the style's divider height
        // below it.
        View divider = new View(getActivity());
        divider.setBackgroundColor(Styles.dividerColor);
        rows.addView(divider, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, Styles.dividerHeight));
    }
}
