/*
 * Base for screens whose top bar is a toolbar with a styled back arrow and title; setupContent
 * inflates and wires the toolbar, and setTitle writes into the toolbar's own title view.
 */
package com.daltaro.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.placeholder.StyleHelper;

/**
 * Base activity which contains a {@link android.support.v7.widget.Toolbar} as the
 * top navigational element.
 */
public abstract class SimpleTopNavActivity extends BaseActivity {
    TextView titleView;

    /**
     * Views are looked up only after setContentView, and setTitle depends on titleView, so
     * setTitle needs this to have run first.
     */
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_top_nav_simple);

        toolbar = (Toolbar) findViewById(R.id.topbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back_arrow);
        toolbar.setBackgroundColor(StyleHelper.getNavBarBackgroundColor());

        titleView = (TextView) toolbar.findViewById(R.id.title);
        applyTextStyle(titleView);

        Styles.styleDrawable(toolbar.getNavigationIcon());

        // The back arrow takes the same path as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
