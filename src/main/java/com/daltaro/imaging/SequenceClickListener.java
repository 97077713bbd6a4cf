/*
 * Opens the Sequence stored in the clicked view's tag and logs a marquee-selection analytics event
 * carrying its ID.
 */
package com.daltaro.imaging;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.model.Sequence;

public class SequenceClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Sequence seq = (Sequence) v.getTag();
        Context context = v.getContext();
        // Clicks from a view whose context is not an Activity are ignored and log no event,
        // because SequenceNavigator.openSequence takes an Activity.
        if (context instanceof Activity) {
            VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.SequenceId, seq.getId()).logEventWithParams(AnalyticsEvent.UserDidSelectItemFromMarquee);
            SequenceNavigator.openSequence((Activity) context, seq);
        }
    }
}
