/*
 * Embeds a linear ad player in a view and drives one ad through request, load, play and finish.
 * loadAd builds an ad-server URL from the publisher parameters and sends it; the answer comes back
 * through onSuccess, which parses VAST, follows wrapper redirects up to a fixed depth, and then
 * loads the first candidate into the player. The player reports start, completion, clicks and
 * errors back through its Listener methods, and each one becomes a VPAID event for the registered
 * listeners. Every failure path goes through reportError, which stops the player before announcing
 * AdError. startAd only works after AdLoaded, because it needs the candidate that showResponse
 * sets.
 */
package com.misavo.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.misavo.library.config.PublisherConfig;
import com.misavo.library.inventory.InventoryPod;
import com.misavo.library.inventory.InventoryPodFactory;
import com.misavo.library.inventory.PodHolder;
import com.misavo.library.logging.Logger;
import com.misavo.library.model.AdCandidate;
import com.misavo.library.model.AdSet;
import com.misavo.library.model.AdSource;
import com.misavo.library.model.ErrorCode;
import com.misavo.library.model.PlaybackError;
import com.misavo.library.player.LearnMoreListener;
import com.misavo.library.player.LinearAdPlayer;
import com.misavo.library.request.AdResponse;
import com.misavo.library.request.ErrorResponse;
import com.misavo.library.request.Request;
import com.misavo.library.request.Response;
import com.misavo.library.request.ResponseListener;
import com.misavo.library.request.SourcesResponse;
import com.misavo.library.request.VastParser;
import com.misavo.library.vpaid.AdClickThruEvent;
import com.misavo.library.vpaid.AdErrorEvent;
import com.misavo.library.vpaid.AdMetaData;
import com.misavo.library.vpaid.EventDispatcher;
import com.misavo.library.vpaid.EventSource;
import com.misavo.library.vpaid.VpaidEvent;
import com.misavo.library.vpaid.VpaidEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A view that requests a linear video ad from the ad server, plays it and reports VPAID events
 * ("AdLoaded", "AdStarted", "AdVideoComplete", "AdStopped", "AdError", "AdClickThru",
 * "AdPaused", "AdPlaying") to the listeners registered for each type.
 */
public class AdView extends FrameLayout implements EventSource, ResponseListener, LinearAdPlayer.Listener, LearnMoreListener {
    /**
     * Limits how many wrapper redirects one loadAd may follow before it gives up with
     * WrapperLimit.
     */
    private static final int MAX_WRAPPERS = 5;

    private final EventDispatcher dispatcher = new EventDispatcher(this);
    private final PublisherConfig config = new PublisherConfig();
    private final LinearAdPlayer player;
    private InventoryPod pod;
    private AdCandidate candidate;
    /**
     * Counts the wrapper responses followed since the last loadAd, which resets it to 0.
     */
    private int wrapperDepth;

    public AdView(Context context) {
        super(context);
        player = new LinearAdPlayer(context, config);
        player.setListener(this);
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addListener(String type, VpaidEventListener listener) {
        dispatcher.addListener(type, listener);
    }

    /**
     * Requests an ad with the given parameters (e.g. "LR_PUBLISHER_ID"); "AdLoaded" or "AdError"
     * follows.
     */
    public void loadAd(Map<String, String> params) {
        // putAll merges new parameters into the ones already in the config, so keys from an
        // earlier loadAd stay unless they are overwritten.
        config.params.putAll(params);
        // A fresh pod, a cleared candidate and a zero wrapper depth make every loadAd start a new
        // ad chain.
        pod = InventoryPodFactory.create(config);
        candidate = null;
        wrapperDepth = 0;
        // The server URL comes from a system property and is null when that property is unset;
        // both null and empty end the load with an AdError.
        if (config.adServerUrl == null || config.adServerUrl.length() == 0) {
            reportError(new PlaybackError(ErrorCode.AdRequestFailed, "no ad server set"));
            return;
        }
        AdSource source = new AdSource();
        source.url = config.adServerUrl + (config.adServerUrl.indexOf('?') < 0 ? "?" : "&") + query(config.params);
        // The request runs asynchronously; its outcome comes back through onSuccess or onFailure
        // on this view.
        new Request(source, config.timeoutMs, this).send();
    }

    /**
     * Starts playing the loaded ad.
     */
    public void startAd() {
        // Without a loaded candidate there is nothing to play, so the caller gets an AdError
        // instead of a silent no-op.
        if (candidate == null) {
            reportError(new PlaybackError(ErrorCode.NoAds, "startAd called without a loaded ad"));
            return;
        }
        player.start();
    }

    @Override
    public void onStart() {
        Logger.debug("Ad request started");
    }

    @Override
    public void onSuccess(String data, AdSource source) {
        Response response = VastParser.parse(data, source);
        switch (response.getStatus()) {
            case ADS:
                showResponse((AdResponse) response);
                break;
            case SOURCES:
                // The depth is incremented before the comparison, so with a limit of 5 the first
                // five wrappers are followed and the sixth fails.
                if (++wrapperDepth > MAX_WRAPPERS) {
                    reportError(new PlaybackError(ErrorCode.WrapperLimit, "more than " + MAX_WRAPPERS + " wrappers from " + source.url));
                } else {
                    // Only the first wrapper source in a response is followed; any others are
                    // ignored.
                    AdSource next = (AdSource) ((SourcesResponse) response).sources.get(0);
                    // The wrapper source is recorded in the pod before its request goes out.
                    pod.addSource(next);
                    new Request(next, config.timeoutMs, this).send();
                }
                break;
            // Any status other than ADS or SOURCES is cast to ErrorResponse to read its message.
            default:
                reportError(new PlaybackError(ErrorCode.NoAds, ((ErrorResponse) response).getMessage()));
                break;
        }
    }

    @Override
    public void onFailure(PlaybackError error) {
        reportError(error);
    }

    private void showResponse(AdResponse response) {
        PodHolder slot = pod.nextSlot();
        // A null slot means the pod has no room for another ad.
        if (slot == null) {
            reportError(new PlaybackError(ErrorCode.NoAds, "ad pod is full"));
            return;
        }
        slot.setPod(response);
        AdSet set = slot.getPodInfo();
        // Only the first candidate of the slot's ad set is played.
        candidate = (AdCandidate) set.items.get(0);
        pod.addCandidate(candidate);
        Logger.info("Loaded " + candidate);
        // The pod's display position and the response's total item count feed the skin's ad index
        // and total.
        player.load(candidate, pod.getDisplayPosition(), response.countItems(), this);
        // AdLoaded is dispatched only after the player has been handed the media, so a startAd
        // call from the listener finds the candidate ready.
        dispatcher.dispatch(new VpaidEvent("AdLoaded", new AdMetaData(candidate.adapterName)));
    }

    private void reportError(PlaybackError error) {
        Logger.error("Ad error " + error);
        // Stopping first cancels the player's scheduled checks, so no late timeout or progress
        // update follows the AdError.
        player.stop();
        // Listeners receive the numeric VAST code; for example, WrapperLimit is reported as 302.
        dispatcher.dispatch(new AdErrorEvent(error.getCode().id, error.getMessage()));
    }

    @Override
    public void onAdStarted() {
        dispatcher.dispatch(new VpaidEvent("AdStarted", new AdMetaData(candidate.adapterName)));
    }

    @Override
    public void onUserClick() {
        // The event reflects whether the player is playing at the moment of the callback:
        // AdPlaying while it plays, AdPaused otherwise.
        dispatcher.dispatch(new VpaidEvent(player.isPlaying() ? "AdPlaying" : "AdPaused"));
    }

    @Override
    public void onAdCompleted() {
        // The candidate's duration is added to the pod's total played time before completion is
        // announced.
        pod.addPlayedDuration(candidate.getDuration());
        dispatcher.dispatch(new VpaidEvent("AdVideoComplete", new AdMetaData(candidate.adapterName)));
    }

    @Override
    public void onAdFinished() {
        player.stop();
        dispatcher.dispatch(new VpaidEvent("AdStopped"));
    }

    @Override
    public void onAdError(PlaybackError error) {
        reportError(error);
    }

    /**
     * The skin's "learn more" button: reports the click-through and, when the player handles it,
     * pauses the ad and opens the URL.
     */
    @Override
    public void onLearnMore(String clickUrl) {
        // The click-through event is always dispatched; the flag tells listeners whether the
        // player will open the URL itself.
        dispatcher.dispatch(new AdClickThruEvent(config.playerHandles, clickUrl));
        if (config.playerHandles) {
            player.pause();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
            // NEW_TASK is needed because the view's context need not be an Activity, and starting
            // an activity from a non-Activity context requires that flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * Builds "key=value" pairs joined by '&', both sides form-encoded as UTF-8, in the map's
     * iteration order; a null value becomes an empty value, for example {a="x y", b=null} gives
     * "a=x+y&b=".
     */
    private static String query(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrapper is not expected
            // to be reached.
            throw new RuntimeException(e);
        }
        return query.toString();
    }
}
