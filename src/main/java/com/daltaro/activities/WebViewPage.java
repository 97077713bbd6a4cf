/*
 * Shows a web page inside the activity, taken from inline HTML, a URL, or the first URL asset of a
 * sequence passed in the intent extras. setupContent resolves which source to use, builds the top
 * bar with a hidden back button, an optional share button and a close button, and then calls
 * setupWebView to configure and load the WebView. Links that start with either of the app's own
 * schemes are sent to the splash screen as intent data, mailto links go to email, and other links
 * load in place. Back presses walk the WebView history and close the activity when it runs out,
 * and the lifecycle callbacks pass pause, resume and saved state through to the WebView.
 */
package com.daltaro.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Asset;
import com.daltaro.model.Sequence;
import com.daltaro.model.Type;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.TopBar;
import com.evlalio.android.Tools;

import java.util.List;

public class WebViewPage extends BaseActivity {
    private static final String TAG = "Victorious:" + WebViewPage.class.getName();

    /**
     * Created in setupContent before setupWebView runs, because the title callback writes page
     * titles into it.
     */
    TopBar toolbar;
    private WebView webView;
    /**
     * When set, this inline HTML is loaded instead of url.
     */
    private String html;
    String url;

    /**
     * Return the first URL found in the assets list of the sequence
     */
    private String findUrl(Sequence sequence) {
        // The assets are checked in list order, so only the data of the first URL-typed asset is
        // returned; a null result makes setupContent finish the activity.
        List<Asset> assets = VictoriousHelper.getAssetsForSequence(sequence);

        for (Asset asset : assets)
            if (asset.getType() == Type.URL)
                return asset.getData();

        DebugLog.error(TAG, "No URLs found");
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Must run after toolbar exists, since onReceivedTitle dereferences it.
        webView = (WebView) findViewById(R.id.announcement_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Returning true tells the WebView the app has handled the link; for ordinary links the
        // URL is loaded explicitly and false is returned.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The index is -1 only while the history is empty, so once any page has loaded,
                // following a link reveals the back button.
                if (getHistoryIndex() > -1)
                    showBackButton();

                if (isAppLink(url)) {
                    // The activity's own intent is reused with the link as its data;
                    // FLAG_ACTIVITY_NEW_TASK is needed because the splash screen is started from
                    // the application context rather than from an activity.
                    getIntent().setData(Uri.parse(url));
                    VictoriousHelper.startScreenWithFlags(getApplicationContext(), ScreenType.SPLASH, getIntent(),
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (url.startsWith("mailto:")) {
                    // Reload the current page before handing the mailto link over
                    if (WebViewPage.this.url != null)
                        view.reload();

                    VictoriousHelper.sendEmailTo(WebViewPage.this, url);
                } else {
                    view.loadUrl(url);
                    return false;
                }

                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar.setTitle(title);
            }
        });

        // Inline HTML wins over the URL when both extras are present.
        if (html != null) {
            webView.loadData(html, "text/html", "utf-8");
        } else {
            // An app link given as the starting URL is never loaded; the splash screen is started
            // from this activity with CLEAR_TOP instead.
            if (isAppLink(url)) {
                getIntent().setData(Uri.parse(url));
                VictoriousHelper.startScreenWithFlags(this, ScreenType.SPLASH, getIntent(),
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * This is a plain prefix match against two string resources, so url must not be null.
     */
    private boolean isAppLink(String url) {
        return url.startsWith(getString(R.string.vthisapp)) || url.startsWith(getString(R.string.prod_scheme));
    }

    /**
     * Returns -1 for an empty history and 0 while the first page is current, so an index of 2
     * means two pages can be gone back to.
     */
    final int getHistoryIndex() {
        return webView.copyBackForwardList().getCurrentIndex();
    }

    private void hideBackButton() {
        toolbar.getBackButton().setVisibility(View.GONE);
    }

    final void showBackButton() {
        toolbar.getBackButton().setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupContent(Bundle save) {
        setContentView(R.layout.activity_announcement_page);

        Tools tools = new Tools(this);
        Bundle extras = getIntent().getExtras();
        Sequence sequence = null;

        // Extras can supply any combination of html, url and sequence; the sequence is used only
        // as a fallback source and for sharing.
        if (extras != null) {
            this.html = extras.getString("html");
            this.url = extras.getString("url");
            sequence = (Sequence) extras.getSerializable("sequence");
        }

        // With neither html nor url, the URL must come from the sequence, and without a usable one
        // there is nothing to show.
        if (this.html == null && this.url == null) {
            if (sequence == null) {
                DebugLog.error(TAG, "Null current sequence");
                finish();
                return;
            }

            this.url = findUrl(sequence);
            if (this.url == null) {
                finish();
                return;
            }
        }

        LinearLayout topBar = (LinearLayout) findViewById(R.id.announcement_top_bar);
        toolbar = new TopBar(this, "");

        // Hidden at first because there is no history yet to go back through.
        hideBackButton();
        toolbar.getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ImageView closeButton = tools.newImage(R.drawable.toolbar_cancel_shadow);
        Styles.tintDrawable(closeButton.getDrawable(), Styles.accentColor);
        closeButton.setPadding(Styles.buttonPadding, 0, Styles.buttonPadding, 0);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sharing is offered only when a sequence was passed; the name and the url are captured
        // now, so later navigation inside the page does not change what is shared.
        if (sequence != null) {
            final Sequence finalSequence = sequence;
            final String finalUrl = this.url;
            final ImageView shareButton = tools.newImage(R.drawable.share_button_white);
            Styles.tintDrawable(shareButton.getDrawable(), Styles.accentColor);
            shareButton.setPadding(Styles.buttonPadding, 0, Styles.buttonPadding, 0);
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VictoriousHelper.shareText(WebViewPage.this, finalSequence.getName(), finalUrl);
                }
            });

            toolbar.addView(shareButton);
        }
        // Added after the share button so the close button sits last in the bar.
        toolbar.addView(closeButton);
        topBar.addView(toolbar);

        // Called last because the WebView callbacks depend on toolbar.
        setupWebView();
    }

    @Override
    public void onBackPressed() {
        // The back button is only shown while the history index is above 1
        if (getHistoryIndex() > 1)
            showBackButton();
        else
            hideBackButton();

        // Visibility is decided from the index before going back, so at index 2 the button stays
        // visible and at index 1 it is hidden as the page returns to index 0.
        if (webView.canGoBack())
            webView.goBack();
        else {
            // With no history left, the WebView is destroyed and the activity closes.
            webView.destroy();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The check covers the case where setupContent finished the activity before setupWebView
        // assigned the field.
        if (webView != null)
            webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the back and forward history that onSaveInstanceState stored with saveState.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The url is loaded on start only when there is no inline HTML and nothing is in the history yet.
        if (html == null && url != null && getHistoryIndex() < 0)
            webView.loadUrl(url);
    }
}
