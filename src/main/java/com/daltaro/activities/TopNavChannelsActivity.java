/*
 * Shows a channels fragment for the screen whose id arrives in the "screen" extra, with that
 * screen's localized title. It sends view tracking once at setup and shows that screen's coach
 * marks on each resume.
 */
package com.daltaro.activities;

import android.os.Bundle;

import com.daltaro.ScreenType;
import com.daltaro.VictoriousHelper;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.view.CoachMarkOverlay;

public class TopNavChannelsActivity extends SimpleTopNavActivity
{
    private Screen screen;

    @Override
    protected void setupContent(final Bundle savedInstanceState)
    {
        super.setupContent(savedInstanceState);
        final String id = (String) getIntent().getSerializableExtra("screen");
        screen = Model.getInstance().getScreenFromMap(id);
        setTitle(NavigationConfig.getLocalizedString(screen.getTitle()));

        replaceFragment(VictoriousHelper.createFragmentWithArgs(ScreenType.CHANNELS, screen.getId()));
        VictoriousHelper.sendComponentViewTracking(screen);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(screen != null)
        {
            CoachMarkOverlay.showFor(screen.getId(), this);
        }
    }
}
