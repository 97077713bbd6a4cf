/*
 * Collects string key/value parameters in a per-instance map and sends them to Flurry with an
 * AnalyticsEvent. The adders return the same tracker so calls chain, and a repeated key replaces
 * its earlier value. The map keeps its entries across logEventWithParams and is emptied only by
 * logEventAndClear, so a reused tracker resends earlier parameters unless cleared.
 */
package com.daltaro.callback;

import com.flurry.android.FlurryAgent;
import com.daltaro.ScreenType;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows adding parameters before logging an event
 */
public class AnalyticsTracker
{
    private static final String TAG = "Victorious:" + AnalyticsTracker.class.getName();

    private final Map<String, String> params = new HashMap<String, String>();

    // Helper method to add any type of param
    private AnalyticsTracker putParam(final String key, final String value)
    {
        params.put(key, value);
        return this;
    }

    /**
     * Static, so it ignores any tracker's parameters and sends only the event name.
     */
    public static void logEvent(final AnalyticsEvent event)
	{
        FlurryAgent.logEvent(event.toString());
    }

	public AnalyticsTracker addPageParam(final AnalyticsParam param)
	{
        AnalyticsTracker tracker = this;
        final ScreenType currentPage = Model.getInstance().getCurrentPage();
        // With no current page the param is skipped and only an error is logged; the same tracker
        // is still returned for chaining.
        if (currentPage != null)
		{
            tracker = addParam(param, currentPage.toString());
        }
		else
		{
            DebugLog.error(TAG, "Model.getInstance.getCurrentPage() returned null");
        }

        return tracker;
    }

	public AnalyticsTracker addParam(final AnalyticsParam param, final String value)
	{
        return putParam(param.toString(), value);
    }

    public AnalyticsTracker logEventAndClear(final AnalyticsEvent event)
	{
        logEventWithParams(event);
        params.clear();

        return this;
    }

	public AnalyticsTracker logEventWithParams(final AnalyticsEvent event)
	{
        FlurryAgent.logEvent(event.toString(), params);
        return this;
    }
}
