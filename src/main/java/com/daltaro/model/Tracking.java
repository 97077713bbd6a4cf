/*
 * Collects an entity's tracking lists as read from JSON, one List of strings per event key, and
 * hands each out unchanged through a getter. A field with @JsonProperty takes the hyphenated or
 * snake_case key it names; the others take their own field name as the key. Nothing is derived or
 * checked, so a list whose key is absent from the JSON stays null, and callers must allow for
 * that.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Tracking extends Entity {
    private static final long serialVersionUID = -7105830877524149214L;

    /**
     * The generic "view" key maps to a field named for component view tracking URLs, and its
     * getter is getComponentViewTrackingUrls, not getView.
     */
    @JsonProperty("view")
    private List<String> componentViewTrackingUrls;

    @JsonProperty("view-start")
    private List<String> viewStart;

    @JsonProperty("view-stop")
    private List<String> viewStop;

    /**
     * The four "view-N-complete" keys for 25, 50, 75 and 100 go into fields that spell the number
     * out, such as viewTwentyFivePercentComplete for "view-25-complete".
     */
    @JsonProperty("view-25-complete")
    private List<String> viewTwentyFivePercentComplete;

    @JsonProperty("view-50-complete")
    private List<String> viewFiftyPercentComplete;

    @JsonProperty("view-75-complete")
    private List<String> viewSeventyFivePercentComplete;

    @JsonProperty("view-100-complete")
    private List<String> viewOneHundredPercentComplete;

    @JsonProperty("view-error")
    private List<String> viewError;

    @JsonProperty("view-stall")
    private List<String> viewStall;

    @JsonProperty("view-skip")
    private List<String> viewSkip;

    /**
     * The "cell-view" and "cell-click" keys are hyphenated like the view keys, while the keys from
     * ballistic_count onward use underscores.
     */
    @JsonProperty("cell-view")
    private List<String> cellView;

    @JsonProperty("cell-click")
    private List<String> cellClick;

    /**
     * init, install, stop, share and start carry no annotation, so their JSON keys are spelled
     * exactly as the field names.
     */
    private List<String> init;

    private List<String> install;

    private List<String> stop;

    /**
     * The JSON key ballistic_count becomes ballisticCount; it holds a list of strings like every
     * other field, not a number.
     */
    @JsonProperty("ballistic_count")
    private List<String> ballisticCount;

    private List<String> share;

    private List<String> start;

    /**
     * The profile, registration, tap and welcome keys below all use snake_case and map one-to-one
     * onto camelCase fields.
     */
    @JsonProperty("create_profile_start")
    private List<String> createProfileStart;

    @JsonProperty("registration_end")
    private List<String> registrationEnd;

    @JsonProperty("registration_start")
    private List<String> registrationStart;

    @JsonProperty("get_started_tap")
    private List<String> getStartedTap;

    @JsonProperty("create_profile_done_button_tap")
    private List<String> createProfileDoneButtonTap;

    @JsonProperty("register_button_tap")
    private List<String> registerButtonTap;

    @JsonProperty("sign_up_button_tap")
    private List<String> signUpButtonTap;

    @JsonProperty("welcome_video_start")
    private List<String> welcomeVideoStart;

    @JsonProperty("welcome_video_end")
    private List<String> welcomeVideoEnd;

    @JsonProperty("welcome_start")
    private List<String> welcomeStart;

    /**
     * Getters return the stored list itself, so a change made through one is seen by every other
     * holder of this Tracking.
     */
    public List<String> getBallisticCount() {
        return ballisticCount;
    }

    public List<String> getCellClick() {
        return cellClick;
    }

    public List<String> getCellView() {
        return cellView;
    }

    public List<String> getComponentViewTrackingUrls() {
        return componentViewTrackingUrls;
    }

    public List<String> getCreateProfileDoneButtonTap() {
        return createProfileDoneButtonTap;
    }

    public List<String> getCreateProfileStart() {
        return createProfileStart;
    }

    /**
     * The doubled prefix comes from the field name getStartedTap, which holds the JSON key
     * get_started_tap.
     */
    public List<String> getGetStartedTap() {
        return getStartedTap;
    }

    public List<String> getInit() {
        return init;
    }

    public List<String> getInstall() {
        return install;
    }

    public List<String> getRegisterButtonTap() {
        return registerButtonTap;
    }

    public List<String> getRegistrationEnd() {
        return registrationEnd;
    }

    public List<String> getRegistrationStart() {
        return registrationStart;
    }

    public List<String> getShare() {
        return share;
    }

    public List<String> getSignUpButtonTap() {
        return signUpButtonTap;
    }

    public List<String> getStart() {
        return start;
    }

    public List<String> getStop() {
        return stop;
    }

    public List<String> getViewError() {
        return viewError;
    }

    public List<String> getViewFiftyPercentComplete() {
        return viewFiftyPercentComplete;
    }

    public List<String> getViewOneHundredPercentComplete() {
        return viewOneHundredPercentComplete;
    }

    public List<String> getViewSeventyFivePercentComplete() {
        return viewSeventyFivePercentComplete;
    }

    public List<String> getViewSkip() {
        return viewSkip;
    }

    public List<String> getViewStall() {
        return viewStall;
    }

    public List<String> getViewStart() {
        return viewStart;
    }

    public List<String> getViewStop() {
        return viewStop;
    }

    public List<String> getViewTwentyFivePercentComplete() {
        return viewTwentyFivePercentComplete;
    }

    public List<String> getWelcomeStart() {
        return welcomeStart;
    }

    public List<String> getWelcomeVideoEnd() {
        return welcomeVideoEnd;
    }

    public List<String> getWelcomeVideoStart() {
        return welcomeVideoStart;
    }

    /**
     * Prints every field in declaration order, showing null for any key absent from the JSON;
     * nothing is masked or skipped.
     */
    @Override
    public String toString() {
        return "Tracking{" +
                "componentViewTrackingUrls=" + componentViewTrackingUrls +
                ", viewStart=" + viewStart +
                ", viewStop=" + viewStop +
                ", viewTwentyFivePercentComplete=" + viewTwentyFivePercentComplete +
                ", viewFiftyPercentComplete=" + viewFiftyPercentComplete +
                ", viewSeventyFivePercentComplete=" + viewSeventyFivePercentComplete +
                ", viewOneHundredPercentComplete=" + viewOneHundredPercentComplete +
                ", viewError=" + viewError +
                ", viewStall=" + viewStall +
                ", viewSkip=" + viewSkip +
                ", cellView=" + cellView +
                ", cellClick=" + cellClick +
                ", init=" + init +
                ", install=" + install +
                ", stop=" + stop +
                ", ballisticCount=" + ballisticCount +
                ", share=" + share +
                ", start=" + start +
                ", createProfileStart=" + createProfileStart +
                ", registrationEnd=" + registrationEnd +
                ", registrationStart=" + registrationStart +
                ", getStartedTap=" + getStartedTap +
                ", createProfileDoneButtonTap=" + createProfileDoneButtonTap +
                ", registerButtonTap=" + registerButtonTap +
                ", signUpButtonTap=" + signUpButtonTap +
                ", welcomeVideoStart=" + welcomeVideoStart +
                ", welcomeVideoEnd=" + welcomeVideoEnd +
                ", welcomeStart=" + welcomeStart +
                '}';
    }
}
