/*
 * Shows a header with a back button and a search field above a list of users. The text watcher
 * calls onAction once typing pauses, and onAction either clears the list or sends a user search
 * with this fragment as the callback; onSuccess then fills the adapter. Tapping a row reads the
 * user from the adapter, closes the screen by popping the back stack, then hands the user to the
 * callback set through setCallback.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.UserListAdapter;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.callback.ValueCallback;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.VicEditText;
import com.evlalio.android.Tools;
import com.evlalio.android.event.ActionListener;
import com.evlalio.android.event.DelayedTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the recipient of a new message: the users matching the typed name are listed, and the
 * tapped one goes to the callback after this screen closes.
 */
public class NewMessageFragment extends BaseFragment implements ActionListener, AdapterView.OnItemClickListener,
    ApiCallback<List<User>>
{
    /**
     * Optional. With no callback set, a tap only closes the screen.
     */
    private ValueCallback<User> callback;

    private VicEditText searchField;

    private UserListAdapter adapter;

    public NewMessageFragment()
    {
        // The screen has its own header, so the activity's toolbar is hidden while it shows.
        setHomeNav(true);
    }

    public void setCallback(ValueCallback<User> callback)
    {
        this.callback = callback;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Activity activity = getActivity();
        Tools tools = Tools.createNoIdInstance(activity);

        searchField = new VicEditText(activity);
        searchField.setSingleLine();
        searchField.setFontAndColor(Styles.headerFont, StyleHelper.getNavBarLabelColor());
        searchField.setHint(R.string.search_users_hint);
        // The keyboard shows a search action key, while searches are started from the text watcher
        // below.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setPadding(Styles.paddingLarge, Styles.paddingMedium, Styles.paddingLarge, Styles.paddingMedium);
        // The watcher reports back through onAction, which reads the field itself instead of
        // receiving the text.
        searchField.addTextChangedListener(new DelayedTextWatcher(searchField, this));

        ImageView backButton = Styles.createBackButton(tools);
        Styles.styleDrawable(backButton.getDrawable());
        backButton.setPadding(Styles.paddingSmall, 0, Styles.paddingSmall, 0);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setBackgroundColor(StyleHelper.getNavBarBackgroundColor());
        header.setPadding(Styles.paddingMedium, Styles.paddingTop, 0, Styles.paddingSmall);
        header.addView(backButton);
        // Weight 1 with zero width lets the search field take all the header space beside the back
        // button.
        header.addView(searchField, Tools.linearParam(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // The adapter starts with an empty list, so nothing shows until the first search returns.
        adapter = new UserListAdapter(activity, new ArrayList<User>());
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Eats the taps meant for the inbox below.
        layout.setClickable(true);
        layout.addView(header, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 lets the list fill everything below the header.
        layout.addView(listView, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    /**
     * Typing has paused: the list shows the users matching the text, or nothing for an empty
     * field.
     */
    @Override
    public void onAction()
    {
        String text = searchField.getText().toString().trim();
        // Trimming means a field of only spaces counts as empty: the list is cleared and no
        // request is sent.
        if (text.isEmpty())
        {
            adapter.clear();
        }
        else
        {
            Requests.userSearch(this, text);
        }
    }

    @Override
    public void onSuccess(List<User> users)
    {
        // A null result is shown as an empty list rather than being passed to the adapter.
        adapter.setData(users == null ? new ArrayList<User>() : users);
    }

    @Override
    public void onFailure(ServiceException e)
    {
        // Failures are only logged, and the list keeps whatever it showed before.
        VictoriousHelper.logRequestError(e);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes the adapter directly, since this list has no header views.
        User user = adapter.get(position);
        AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectUserFromSearchRecipient);
        // popBackStack is asynchronous, so this screen may still be attached when the callback
        // runs right after.
        close();
        if (callback != null)
        {
            callback.onValue(user);
        }
    }

    private void close()
    {
        // The keyboard is hidden first, while the search field is still in the layout.
        VictoriousHelper.hideKeyboard(getActivity(), searchField);
        getFragmentManager().popBackStack();
    }
}
