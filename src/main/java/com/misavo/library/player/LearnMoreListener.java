package com.misavo.library.player;

/**
 * Interface that client code implements to learn about user clicks on the
 * learn more button.
 */
public interface LearnMoreListener {
    /**
     * Called when the user clicks on the learn more button.
     * 
     * @param clickUrl the click-through URL of the ad
     */
    void onLearnMore(final String clickUrl);
}
