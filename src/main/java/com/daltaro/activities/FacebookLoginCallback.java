/*
 * Finishes the Facebook step of the publish dialog: WorkspaceToggleListener unchecks the Facebook
 * toggle and requests publish permission, and a successful login then checks the toggle again. A
 * failed login leaves it unchecked.
 */
package com.daltaro.activities;

import android.widget.ToggleButton;

import com.creator.machinima.R;
import com.daltaro.imaging.FacebookLoginListener;

class FacebookLoginCallback implements FacebookLoginListener
{
	final WorkspaceActivity activity;
	
	FacebookLoginCallback(WorkspaceActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onLoggedIn()
    {
        ToggleButton button = (ToggleButton) activity.publishDialog
            .findViewById(R.id.facebook_toggle);
        // The lookup returns null when the publish dialog has no Facebook toggle.
        if (button != null)
            button.setChecked(true);
    }

    @Override
    public void onLoginFailed()
    {
    }
}
