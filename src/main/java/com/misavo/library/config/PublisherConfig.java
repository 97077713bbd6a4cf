/*
 * Holds the mutable settings shared by the ad view, the request and the player for one publisher's
 * ad.
 */
package com.misavo.library.config;

import com.misavo.library.ads.AdFeature;
import com.misavo.library.ads.AdFeatures;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one publisher's ad: request parameters, pod size, skin labels and player options.
 * The ad server address is read from the system property "misavo.ad.server".
 */
public class PublisherConfig {

    public static class Labels {
        public String clickLabel = "Learn More";
        /**
         * The brace-wrapped tokens are left in place here; this class performs no substitution on
         * them.
         */
        public String countdownPrefix = "Ad {ADINDEX} of {ADSTOTAL}";
        public String countdownSuffix = "{COUNTDOWNTIME}";
    }

    public static class PlayerOptions {
        public boolean pauseOnClick = true;
    }

    public Map<String, String> params = new HashMap<String, String>();
    /**
     * The pod defaults to one slot with zero duration.
     */
    public float podDuration = 0;
    public int podSlots = 1;
    /**
     * When true, AdView pauses the ad and opens click-through URLs itself.
     */
    public boolean playerHandles = true;
    public Labels labels = new Labels();
    public PlayerOptions playerOptions = new PlayerOptions();
    /**
     * One value serves as both the HTTP timeout and the player's wait for the media to prepare.
     */
    public int timeoutMs = 10000;
    /**
     * Every skin feature is enabled unless the features object is replaced.
     */
    public AdFeatures features = new AdFeatures(EnumSet.allOf(AdFeature.class));
    /**
     * Read once when the object is created; it is null if the property is unset.
     */
    public String adServerUrl = System.getProperty("misavo.ad.server");
}
