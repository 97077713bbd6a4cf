/*
 * Lets the user switch individual push-notification types on or off. setupContent builds a top bar
 * that closes the page and fills in the application name. For each preference type, it binds the
 * matching switch to the value stored in the model's device preferences. Only switches with a
 * stored value are enabled and listened to. onCheckedChanged turns the switch's tag into a
 * DevicePreferencesRequest type and passes the new state to the model.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.model.DevicePreferences;
import com.daltaro.net.DevicePreferencesRequest;
import com.daltaro.view.TopBar;
import com.evlalio.android.Resource;

public class PushNotificationsPage extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        setContentView(R.layout.device_preferences);

        final LinearLayout top = (LinearLayout) findViewById(R.id.device_preferences_top_bar);

        String push_notifications = Resource.getString(R.string.settings_push_notifications);
        // The back action finishes this activity directly, without any other handling.
        final TopBar topBar = new TopBar(this, push_notifications);

        topBar.setBackListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                finish();
            }
        });

        final LinearLayout.LayoutParams topBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topBarParams.gravity = Gravity.TOP;
        top.addView(topBar, topBarParams);

        // Uses the application's label resource, so the text names the installed app.
        String applicationName = Resource.getString(getApplicationInfo().labelRes);
        TextView notificationCreatorPostText = (TextView) findViewById(R.id.notification_creator_post_text);
        notificationCreatorPostText.setText(getResources().getString(R.string.notification_creator_post, applicationName));

        // With no stored preferences, every switch keeps its layout state and gets no listener, so
        // nothing is sent.
        DevicePreferences devicePreferences = model.getDevicePreferences();
        if (devicePreferences != null)
        {
            Switch notificationNewPostBySubscribedCreator = (Switch) findViewById(R.id.notification_creator_post);
            // Each switch follows the same pattern: a null value disables it, and a non-null value
            // enables and checks it. The listener is attached only after setChecked, so loading
            // the stored value does not send an update back.
            if (devicePreferences.getNotificationCreatorPost() != null)
            {
                notificationNewPostBySubscribedCreator.setEnabled(true);
                notificationNewPostBySubscribedCreator.setChecked(devicePreferences.getNotificationCreatorPost());
                notificationNewPostBySubscribedCreator.setOnCheckedChangeListener(this);
            }
            else
            {
                notificationNewPostBySubscribedCreator.setEnabled(false);
            }

            Switch notificationCommentPost = (Switch) findViewById(R.id.notification_comment_post);
            // A null value here leaves the switch disabled and without a listener, the same as for
            // the switches below.
            if (devicePreferences.getNotificationCommentPost() != null)
            {
                notificationCommentPost.setEnabled(true);
                notificationCommentPost.setChecked(devicePreferences.getNotificationCommentPost());
                notificationCommentPost.setOnCheckedChangeListener(this);
            }
            else
            {
                notificationCommentPost.setEnabled(false);
            }

            Switch notificationFollowPost = (Switch) findViewById(R.id.notification_follow_post);
            if (devicePreferences.getNotificationFollowPost() != null)
            {
                notificationFollowPost.setEnabled(true);
                notificationFollowPost.setChecked(devicePreferences.getNotificationFollowPost());
                notificationFollowPost.setOnCheckedChangeListener(this);
            }
            else
            {
                notificationFollowPost.setEnabled(false);
            }

            Switch notificationPrivateMessage = (Switch) findViewById(R.id.notification_private_message);
            if (devicePreferences.getNotificationPrivateMessage() != null)
            {
                notificationPrivateMessage.setEnabled(true);
                notificationPrivateMessage.setChecked(devicePreferences.getNotificationPrivateMessage());
                notificationPrivateMessage.setOnCheckedChangeListener(this);
            }
            else
            {
                notificationPrivateMessage.setEnabled(false);
            }

            Switch notificationNewFollower = (Switch) findViewById(R.id.notification_new_follower);
            if (devicePreferences.getNotificationNewFollower() != null)
            {
                notificationNewFollower.setEnabled(true);
                notificationNewFollower.setChecked(devicePreferences.getNotificationNewFollower());
                notificationNewFollower.setOnCheckedChangeListener(this);
            }
            else
            {
                notificationNewFollower.setEnabled(false);
            }

            Switch notificationTagPost = (Switch) findViewById(R.id.notification_tag_post);
            if (devicePreferences.getNotificationTagPost() != null)
            {
                notificationTagPost.setEnabled(true);
                notificationTagPost.setChecked(devicePreferences.getNotificationTagPost());
                notificationTagPost.setOnCheckedChangeListener(this);
            }
            else
            {
                notificationTagPost.setEnabled(false);
            }

            Switch notificationMention = (Switch) findViewById(R.id.notification_mention);
            if (devicePreferences.getNotificationMention() != null)
            {
                notificationMention.setEnabled(true);
                notificationMention.setChecked(devicePreferences.getNotificationMention());
                notificationMention.setOnCheckedChangeListener(this);
            }
            else
            {
                notificationMention.setEnabled(false);
            }

            Switch notificationLikes = (Switch) findViewById(R.id.notification_likes);
            if (devicePreferences.getNotificationLikes() != null)
            {
                notificationLikes.setEnabled(true);
                notificationLikes.setChecked(devicePreferences.getNotificationLikes());
                notificationLikes.setOnCheckedChangeListener(this);
            }
            else
            {
                notificationLikes.setEnabled(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        // Each switch's tag must be the exact name of a Type constant. A null tag throws a
        // NullPointerException, and an unknown name makes valueOf throw an
        // IllegalArgumentException.
        String tagAsString = buttonView.getTag().toString();
        DevicePreferencesRequest.Type typeFromTag = DevicePreferencesRequest.Type.valueOf(tagAsString);
        // Every toggle is forwarded at once, so flipping a switch twice sends two updates.
        model.updatePreference(typeFromTag, isChecked);
    }
}
