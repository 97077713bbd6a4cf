/*
 * Guards the publish dialog's Facebook and Twitter toggles so that one stays on only when
 * publishing credentials already exist. Otherwise the toggle is unchecked and an account
 * connection starts, and FacebookLoginCallback or TwitterLoginCallback checks the toggle again on
 * success. Unchecking is always accepted, and other button ids are ignored.
 */
package com.daltaro.activities;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.creator.machinima.R;
import com.facebook.AccessToken;
import com.daltaro.AppToolkit;
import com.daltaro.UserPreferences;
import com.daltaro.imaging.FacebookLoginHelper;
import com.evlalio.android.Resource;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Handles toggling publish dialog options.
 */
class WorkspaceToggleListener implements CompoundButton.OnCheckedChangeListener
{
	final WorkspaceActivity activity;
	
	WorkspaceToggleListener(WorkspaceActivity activity)
	{
		this.activity = activity;
	}
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
        // Disabling options is always permitted.
        if (!isChecked)
        {
            // The button is already unchecked, so this causes no change, and a CompoundButton
            // notifies its listener only when its state changes.
            buttonView.setChecked(false);
            return;
        }

        // Pop up a prompt to connect any accounts needed.
        switch (buttonView.getId())
        {
            case R.id.facebook_toggle:
                // Staying on needs both a current access token and the publish permission.
                if (AccessToken.getCurrentAccessToken() != null
                		&& FacebookLoginHelper.hasPublishPermission())
                    buttonView.setChecked(true);
                else
                {
                	// The listener is registered before the request so that the login result
                	// reaches FacebookLoginCallback.
                	FacebookLoginHelper.setListener(new FacebookLoginCallback(activity));
                	FacebookLoginHelper.requestPublishPermission(activity);
                	// The toggle stays off until FacebookLoginCallback checks it after a
                	// successful login.
                	buttonView.setChecked(false);
                }
                break;
                
            case R.id.twitter_toggle:
            	// The Twitter path requires the Twitter package to be installed; otherwise the
            	// toggle is reset and a toast explains why.
            	if (AppToolkit.isPackageInstalled(activity, 
        				Resource.getString(R.string.twitter_package)))
            	{
            		UserPreferences prefs = AppToolkit.getInstance().getPreferences();
            		String token = prefs.getTwitterAnyToken();
            		String secret = prefs.getSecretAnyToken();
	            	if (token != null && secret != null)
	            		buttonView.setChecked(true);
	            	else
	            	{
			            // Twitter OAuth...
			            activity.twitterClient = new TwitterAuthClient();
			            // The client is stored on the activity rather than only locally, and
			            // TwitterLoginCallback checks the toggle when authorization succeeds.
			            activity.twitterClient.authorize(activity, 
			            		new TwitterLoginCallback(activity));
			            buttonView.setChecked(false);
	            	}
            	}
		        else
		        {
		        	// No Twitter client present. Show a tip, reset and exit.
			        buttonView.setChecked(false);
			        Toast.makeText(activity, 
			        		Resource.getString(R.string.msg_twitter_not_installed), Toast.LENGTH_LONG).show();
		        }
                break;
        }
	}
}
